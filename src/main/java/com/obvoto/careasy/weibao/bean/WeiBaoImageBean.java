/*
 * Single-field holder for an uploaded image address, with no check.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 维保单已上传的图片: 地址
 */
public class WeiBaoImageBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
