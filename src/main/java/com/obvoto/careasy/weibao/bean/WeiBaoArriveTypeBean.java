/*
 * Pairs a display label with its value string; the setter accepts any string, so the listed values
 * are not enforced.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 到厂方式: 显示文字与取值(SEND/RECEIVE/TRAILERRECEIVE)
 */
public class WeiBaoArriveTypeBean {

    private String text;

    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
