/*
 * Read-only fields of one log record. LogAdapter shows content and time as they are and joins
 * operatorName with note, skipping an empty or "null" note.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 加油单的一条处理记录（时间轴的一步）
 */
public class DetailsLogBean {
    private String content;
    private String operatorName;
    private String note;
    private String dateCreated;

    public String getContent() {
        return content;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getNote() {
        return note;
    }

    public String getDateCreated() {
        return dateCreated;
    }
}
