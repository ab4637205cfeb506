/*
 * Holds one task record as 21 private String fields, each with a plain getter and setter that
 * store and return the value unchanged, with no parsing, defaults or checks, so every field starts
 * null. The class implements Serializable, so instances can be written with Java object
 * serialization. Because it declares no serialVersionUID, Java derives the version id from the
 * class's members, so adding, removing or retyping a field makes previously serialized instances
 * unreadable.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * No equals or hashCode is defined, so two instances holding the same values are equal only if
 * they are the same object.
 */
public class DriverTaskBean implements Serializable {
    private String carno;
    private String usercarname;
    private String usephone;
    /**
     * totalmile, days and userpersonnum are kept as text; callers converting them to numbers must
     * handle null and non-numeric strings themselves.
     */
    private String totalmile;
    /**
     * status, is_read and taskFlag are plain strings rather than enums or booleans, so comparisons
     * must use equals on the exact stored text, after a null check, since nothing sets a default.
     */
    private String status;
    private String id;
    private String sn;
    /**
     * startusecartime and endtime are independent strings; nothing here checks their format or
     * that one comes before the other.
     */
    private String startusecartime;
    private String usetype;
    private String uplocation;
    private String carpic;
    private String downlocation;
    private String userpersonnum;
    private String endtime;
    private String is_read;
    private String beizu;
    private String days;
    private String dept;  //用车单位
    private String fromOrganName; // 派车单位
    private String taskFlag; //任务标记

    public String getFromOrganName() {
        return fromOrganName;
    }

    public void setFromOrganName(String fromOrganName) {
        this.fromOrganName = fromOrganName;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    public String getTaskFlag() {
        return taskFlag;
    }

    public void setTaskFlag(String taskFlag) {
        this.taskFlag = taskFlag;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }
    /**
     * Declared among the accessors rather than with the other fields, but it is an ordinary
     * instance field; its accessors are named getGetcarlocation and setGetcarlocation because the
     * field name itself starts with get.
     */
    private String getcarlocation;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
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

    public String getCarpic() {
        return carpic;
    }

    public void setCarpic(String carpic) {
        this.carpic = carpic;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getUsercarname() {
        return usercarname;
    }

    public void setUsercarname(String usercarname) {
        this.usercarname = usercarname;
    }

    public String getUsephone() {
        return usephone;
    }

    public void setUsephone(String usephone) {
        this.usephone = usephone;
    }

    public String getStartusecartime() {
        return startusecartime;
    }

    public void setStartusecartime(String startusecartime) {
        this.startusecartime = startusecartime;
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

    public String getUserpersonnum() {
        return userpersonnum;
    }

    public void setUserpersonnum(String userpersonnum) {
        this.userpersonnum = userpersonnum;
    }

}
