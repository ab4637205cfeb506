/*
 * Holds one message in either of two shapes: a server list row with id, title, content and
 * creation date, or a pushed message with text and date. Fields of the other shape stay null, so a
 * reader must know which shape it holds.
 */
package com.obvoto.careasy.bean;

/**
 * 我的消息实体: 服务器消息列表的一行(id, title, content, dateCreated), 推送消息(message, date)
 */
public class MyMessage {

    private String id;
    private String title;
    private String content;
    private String dateCreated;
    private String message;
    private String date;
    //编辑模式下是否选中
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
