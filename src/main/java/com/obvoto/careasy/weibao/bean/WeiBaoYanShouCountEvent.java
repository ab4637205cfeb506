/*
 * Event carrying the pending-acceptance count as a string, not a number.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 待验收数变化(角标)
 */
public class WeiBaoYanShouCountEvent {

    private String acceptCount;

    public String getAcceptCount() {
        return acceptCount;
    }

    public void setAcceptCount(String acceptCount) {
        this.acceptCount = acceptCount;
    }
}
