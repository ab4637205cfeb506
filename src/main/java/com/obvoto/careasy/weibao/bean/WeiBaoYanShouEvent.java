package com.obvoto.careasy.weibao.bean;

/**
 * 验收已提交, 待验收列表刷新
 */
public class WeiBaoYanShouEvent {
}
