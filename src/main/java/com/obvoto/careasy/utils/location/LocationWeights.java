/*
 * Six weights, oldest to newest, summing to 1.
 */
package com.obvoto.careasy.utils.location;

/**
 * 定位纠偏时最近几次定位速度的权重(由旧到新, 合计为 1), 最多取 6 次
 */
public class LocationWeights {

    public static final double[] weights = {0.05, 0.1, 0.15, 0.2, 0.25, 0.25};

    /**
     * Same array object as weights, so edits show under both names.
     */
    public static final double[] WEIGHTS = weights;
}
