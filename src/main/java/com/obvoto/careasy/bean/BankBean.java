/*
 * Holds a bank's id, name, image and tag as strings with plain accessors. The tag is only stored;
 * nothing here derives it from the name, so whoever fills the bean must set it.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 银行(可绑定的银行): 名称、图标, tag 为名称首字母
 */
public class BankBean implements Serializable {

    private String id;
    private String bankname;
    private String bankimg;
    private String tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankimg() {
        return bankimg;
    }

    public void setBankimg(String bankimg) {
        this.bankimg = bankimg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
