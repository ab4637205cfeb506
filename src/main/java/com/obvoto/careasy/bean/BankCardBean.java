/*
 * Holds a bound card's id, card number, bank name, holder name and bank image as strings, with
 * plain accessors and no checks.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 已绑定的银行卡
 */
public class BankCardBean implements Serializable {

    private String id;
    /**
     * Stored in full as given, with no masking or format check, so it is shown as stored unless
     * the code that displays it formats it.
     */
    private String cardno;
    private String bankname;
    private String realname;
    private String bankimg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getBankimg() {
        return bankimg;
    }

    public void setBankimg(String bankimg) {
        this.bankimg = bankimg;
    }
}
