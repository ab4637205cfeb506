/*
 * Mutable user record of id, real name and two phone fields, phone and realphone, each a String
 * with its own getter and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 用户。 */
public class UserBean implements Serializable {
    private String realname;
    private String id;
    private String phone;
    /**
     * Independent of phone: setting one leaves the other unchanged.
     */
    private String realphone;
    public String getRealname() { return realname; }
    public void setRealname(String realname) { this.realname = realname; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getRealphone() { return realphone; }
    public void setRealphone(String realphone) { this.realphone = realphone; }
}
