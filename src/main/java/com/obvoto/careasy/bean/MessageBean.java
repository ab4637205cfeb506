/*
 * Wraps one message whose content string holds the address of a meeting-time page, readable only.
 */
package com.obvoto.careasy.bean;

/**
 * 会议时间消息: content 为会议时间页面的地址
 */
public class MessageBean {

    private String content;

    public String getContent() {
        return content;
    }
}
