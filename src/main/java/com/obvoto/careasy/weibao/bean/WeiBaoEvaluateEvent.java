package com.obvoto.careasy.weibao.bean;

/**
 * 评价已提交, 验收详情刷新
 */
public class WeiBaoEvaluateEvent {
}
