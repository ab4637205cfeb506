/*
 * Holder of six private String fields reachable only through getter and setter pairs, with no
 * checks; fields never set read as null.
 */
package com.obvoto.careasy.bean;

/**
 *消息提醒实体
 */
public class MessageAlertModel {

    private String comfirm;
    private String message;
    private String result;
    private String paiche;
    private String jiaoche;
    /**
     * Stored as a String like every field here, so any numeric use requires parsing by the caller,
     * which must also cope with null when the value was never set.
     */
    private String msgccount;

    public String getMsgccount() {
        return msgccount;
    }

    public void setMsgccount(String msgccount) {
        this.msgccount = msgccount;
    }

    public String getComfirm() {
        return comfirm;
    }

    public void setComfirm(String comfirm) {
        this.comfirm = comfirm;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPaiche() {
        return paiche;
    }

    public void setPaiche(String paiche) {
        this.paiche = paiche;
    }

    public String getJiaoche() {
        return jiaoche;
    }

    public void setJiaoche(String jiaoche) {
        this.jiaoche = jiaoche;
    }
}
