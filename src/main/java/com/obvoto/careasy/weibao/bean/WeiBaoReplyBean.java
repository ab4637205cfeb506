/*
 * Read by WeiBaoReplyAdapter, which puts content, replyName and dateCreated into a row's content,
 * user and time fields.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 维修厂对评价的回复: 内容、回复人、时间
 */
public class WeiBaoReplyBean {

    private String content;

    private String replyName;

    /**
     * Shown exactly as received, without date formatting.
     */
    private String dateCreated;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
