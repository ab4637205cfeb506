/*
 * Holds coordinate-system name strings passed to the Baidu SDK, plus five increasing float weights
 * meant for processing location tracks.
 */
package com.obvoto.careasy.utils.locationutils;

public class LocationConst {

    //以下是坐标系的常用常量
    /**
     * 百度地图SDK所使用的经纬度坐标类型
     */
    public final static String CoorType_BD09LL = "bd09ll";

    /**
     * 百度地图SDK所使用的坐标类型
     */
    public final static String CoorType_BD09MC = "bd09";

    /**
     * google与高德地图SDK所使用的坐标类型
     */
    public final static String CoorType_GCJ02 = "gcj02";


    //以下是坐标轨迹处理的权重
    public static float[] EARTH_WEIGHT = new float[]{0.1f, 0.2f, 0.4f, 0.6f, 0.8f};
}
