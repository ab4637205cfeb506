/*
 * Holds only the item label; this class has no score field.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 评价项: 名称(如"服务态度")
 */
public class StarBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
