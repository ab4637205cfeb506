/*
 * Read-only pair of Strings with no setters; status stays text, so any numeric check must parse it
 * first.
 */
package com.obvoto.careasy.bean.oil;

/**
 * 加油申请的一条处理记录：status 为该步的状态码，date_created 为时间
 */
public class OilLogBean {
    private String status;
    private String date_created;

    public String getStatus() {
        return status;
    }

    public String getDate_created() {
        return date_created;
    }
}
