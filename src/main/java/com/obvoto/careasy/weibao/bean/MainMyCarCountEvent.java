/*
 * Holds four count values as strings, each with a plain getter and setter. Nothing is parsed,
 * checked or defaulted, so a count that was never set reads back as null.
 */
package com.obvoto.careasy.weibao.bean;

import java.io.Serializable;

/**
 * 用于统计
 */
public class MainMyCarCountEvent implements Serializable {
    private String count;
    private String checkCount;
    private String bidCount;

    public String getAcceptCount() {
        return acceptCount;
    }

    public void setAcceptCount(String acceptCount) {
        this.acceptCount = acceptCount;
    }

    /**
     * acceptCount is declared after its accessors but is an ordinary instance field, serialized
     * like the other three counts.
     */
    private String acceptCount;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(String checkCount) {
        this.checkCount = checkCount;
    }

    public String getBidCount() {
        return bidCount;
    }

    public void setBidCount(String bidCount) {
        this.bidCount = bidCount;
    }
}
