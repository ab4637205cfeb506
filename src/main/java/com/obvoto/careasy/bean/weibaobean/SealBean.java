/*
 * Read-only holder of one seal name String, with no setter.
 */
package com.obvoto.careasy.bean.weibaobean;

/**
 * 单位的印章名称, 签字时勾选加盖
 */
public class SealBean {

    private String seal;

    public String getSeal() {
        return seal;
    }
}
