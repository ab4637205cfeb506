package com.obvoto.careasy.weibao.bean;

/**
 * 维保单已修改或撤销, 列表刷新
 */
public class WeiBaoModifyEvent {
}
