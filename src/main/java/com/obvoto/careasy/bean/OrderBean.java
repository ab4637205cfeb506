/*
 * Carries one order's data as plain String fields with getters and setters, and implements
 * Serializable so a whole instance can be written by Java serialization, for example into an
 * Intent extra. Nothing here parses, validates or links the fields: amounts, times and status
 * values keep exactly the text given to their setters, and any unset field stays null.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or renaming a field makes earlier serialized instances fail to read.
 */
public class OrderBean implements Serializable {

    /**
     * Mileage and fee totals are text, so summing or comparing them first needs parsing, and
     * either may be null.
     */
    private String totalmile;
    private String totalfee;
    /**
     * ispay and pjstatus take whatever string is set; this class defines no allowed values, so
     * checks against them belong to the caller.
     */
    private String ispay;
    private String pjstatus;
    private String paicarmsg;
    private String paidrivers;
    private String id;
    private String sn;
    /**
     * The time fields carry no enforced format; ordering them or computing durations needs parsing
     * outside this class.
     */
    private String getcartime;
    private String returncartime;
    private String getcarlocation;
    private String usetype;
    private String startusetime;
    private String userpersonname;
    private String userpersonphone;
    private String renshu;
    /**
     * uplocation and downlocation are independent of getcarlocation; setting one never fills the
     * others.
     */
    private String uplocation;
    private String downlocation;
    private String servicecompany;
    private String starttime;
    private String endtime;
    /**
     * driverinfo and carnos are single Strings, not collections; any structure inside them is up
     * to the code that sets them.
     */
    private String driverinfo;
    private String carnos;

    public String getCarnos() {
        return carnos;
    }

    /**
     * Each setter stores the given reference as is, null included, and each getter returns it
     * unchanged.
     */
    public void setCarnos(String carnos) {
        this.carnos = carnos;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getPjstatus() {
        return pjstatus;
    }

    public void setPjstatus(String pjstatus) {
        this.pjstatus = pjstatus;
    }

    public String getPaicarmsg() {
        return paicarmsg;
    }

    public void setPaicarmsg(String paicarmsg) {
        this.paicarmsg = paicarmsg;
    }

    public String getPaidrivers() {
        return paidrivers;
    }

    public void setPaidrivers(String paidrivers) {
        this.paidrivers = paidrivers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getGetcartime() {
        return getcartime;
    }

    public void setGetcartime(String getcartime) {
        this.getcartime = getcartime;
    }

    public String getReturncartime() {
        return returncartime;
    }

    public void setReturncartime(String returncartime) {
        this.returncartime = returncartime;
    }

    public String getGetcarlocation() {
        return getcarlocation;
    }

    public void setGetcarlocation(String getcarlocation) {
        this.getcarlocation = getcarlocation;
    }

    public String getUsetype() {
        return usetype;
    }

    public void setUsetype(String usetype) {
        this.usetype = usetype;
    }

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
    }

    public String getUserpersonname() {
        return userpersonname;
    }

    public void setUserpersonname(String userpersonname) {
        this.userpersonname = userpersonname;
    }

    public String getUserpersonphone() {
        return userpersonphone;
    }

    public void setUserpersonphone(String userpersonphone) {
        this.userpersonphone = userpersonphone;
    }

    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public String getUplocation() {
        return uplocation;
    }

    public void setUplocation(String uplocation) {
        this.uplocation = uplocation;
    }

    public String getDownlocation() {
        return downlocation;
    }

    public void setDownlocation(String downlocation) {
        this.downlocation = downlocation;
    }

    public String getServicecompany() {
        return servicecompany;
    }

    public void setServicecompany(String servicecompany) {
        this.servicecompany = servicecompany;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDriverinfo() {
        return driverinfo;
    }

    public void setDriverinfo(String driverinfo) {
        this.driverinfo = driverinfo;
    }
}
