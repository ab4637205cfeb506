/*
 * Mutable pair of display text and code. Unlike the other beans it has setters, so instances can
 * be filled in code.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 筛选项：desc 显示，itemCode 提交
 */
public class FiltrateBean {
    private String desc;
    private String itemCode;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
