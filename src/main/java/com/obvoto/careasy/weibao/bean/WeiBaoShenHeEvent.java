package com.obvoto.careasy.weibao.bean;

/**
 * 审核/签批已处理, 待审核列表刷新
 */
public class WeiBaoShenHeEvent {
}
