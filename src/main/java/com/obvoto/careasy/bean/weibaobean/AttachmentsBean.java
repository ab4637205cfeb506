/*
 * Read-only, Serializable holder of one attachment URL string, with no setter.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.io.Serializable;

/**
 * 维保单的附件(图片)地址
 */
public class AttachmentsBean implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
