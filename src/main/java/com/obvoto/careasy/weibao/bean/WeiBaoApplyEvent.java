package com.obvoto.careasy.weibao.bean;

/**
 * 维保申请已提交, 申请页清空表单
 */
public class WeiBaoApplyEvent {
}
