/*
 * Name and image address pair; WeiBaoApplyOrderAdapter stores lists of these for auditors and
 * approvers.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 审核人/审批人可用的签章: 名称与图片地址
 */
public class WeiBaoSealBean {

    private String name;

    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
