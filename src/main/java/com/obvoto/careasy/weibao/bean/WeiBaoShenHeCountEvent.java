/*
 * checkCount is a string; WeiBaoShenHeMainFragment hides its badge when it is empty or exactly 0.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 待审核数变化(角标)
 */
public class WeiBaoShenHeCountEvent {

    private String checkCount;

    public String getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(String checkCount) {
        this.checkCount = checkCount;
    }
}
