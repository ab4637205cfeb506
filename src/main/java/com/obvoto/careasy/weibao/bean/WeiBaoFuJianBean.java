/*
 * Single-field holder for an attachment address, with no check.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 维保单附件: 地址
 */
public class WeiBaoFuJianBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
