/*
 * Mutable record of an int id plus twelve String fields, all public and each paired with a getter
 * and setter over the same storage. No setter checks or converts its argument, and nothing in the
 * class computes one value from another, so totalcost is not derived from totalmile or budan and
 * holds only what was assigned.
 */
package com.obvoto.careasy.bean;

/**
 * 我的车费的模型
 */
public class MyFeeBean {

    /**
     * As a primitive int, id reads 0 until set and can never be null, unlike the String fields;
     * getId and setId keep that int type.
     */
    public int id;

    public String sn;

    public String paichetime;

    public String jiaochetime;

    public String yongcheren;

    public String totalmile;//行驶里程

    /**
     * Cost and mileage are text, not numbers, so summing several records means parsing each one,
     * and a null or non-numeric value would make that parsing fail.
     */
    public String totalcost;//车费

    public String bumen;

    public String budan;//补贴

    public String danwei;//单位

    /**
     * Kept apart from usepersonphone; each has its own accessors and setting one does not touch
     * the other.
     */
    public String phone;

    public String useperson;

    public String usepersonphone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBumen() {
        return bumen;
    }

    public void setBumen(String bumen) {
        this.bumen = bumen;
    }

    public String getBudan() {
        return budan;
    }

    public void setBudan(String budan) {
        this.budan = budan;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPaichetime() {
        return paichetime;
    }

    public void setPaichetime(String paichetime) {
        this.paichetime = paichetime;
    }

    public String getJiaochetime() {
        return jiaochetime;
    }

    public void setJiaochetime(String jiaochetime) {
        this.jiaochetime = jiaochetime;
    }

    public String getYongcheren() {
        return yongcheren;
    }

    public void setYongcheren(String yongcheren) {
        this.yongcheren = yongcheren;
    }

    public String getUseperson() {
        return useperson;
    }

    public void setUseperson(String useperson) {
        this.useperson = useperson;
    }

    public String getUsepersonphone() {
        return usepersonphone;
    }

    public void setUsepersonphone(String usepersonphone) {
        this.usepersonphone = usepersonphone;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }
}
