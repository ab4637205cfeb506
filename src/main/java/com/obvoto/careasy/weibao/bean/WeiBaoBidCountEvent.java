/*
 * Event carrying the pending-quote count as a string, not a number.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 待报价数变化(角标)
 */
public class WeiBaoBidCountEvent {

    private String bidCount;

    public String getBidCount() {
        return bidCount;
    }

    public void setBidCount(String bidCount) {
        this.bidCount = bidCount;
    }
}
