/*
 * Holds one order log entry: content, a number, creation time, status and reason.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 订单日志一条（内容、时间、原因、状态）。 */
public class OrderLogBean implements Serializable {
    /**
     * These three fields are public, so they can be read or written directly as well as through
     * the accessors. Status and reason have getters only.
     */
    public String content;
    public String num;
    public String dateCreated;
    private String status;
    private String reason;
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setNum(String num) { this.num = num; }
    public String getDateCreated() { return dateCreated; }
    public String getStatus() { return status; }
    public String getReason() { return reason; }
}
