package com.obvoto.careasy.bean.weibaobean;

/**
 * 维保模块的菜单权限: index 为底部标签(0 申请 1 审核 2 审批 3 验收 4 订单 5 竞价), menu 为标签文字
 */
public class MenuBean {

    private int index;
    private String menu;

    public int getIndex() {
        return index;
    }

    public String getMenu() {
        return menu;
    }
}
