/*
 * One log entry of four display strings; dateCreated is text, so no date parsing or ordering
 * happens in this class.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 维保单的流转记录: 内容、操作人、意见、时间
 */
public class WeiBaoHistoryBean {

    private String content;

    private String addRealName;

    /**
     * note may be absent for an entry; nothing here gives it a default.
     */
    private String note;

    private String dateCreated;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddRealName() {
        return addRealName;
    }

    public void setAddRealName(String addRealName) {
        this.addRealName = addRealName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
