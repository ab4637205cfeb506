package com.obvoto.careasy.weibao.bean;

/**
 * 审核中修改了维保项目, 审核详情刷新
 */
public class WeiBaoShenHeModifyProjectFinishEvent {
}
