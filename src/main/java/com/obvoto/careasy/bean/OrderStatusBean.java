/*
 * Serializable record of thirty-five public String fields, each paired with a getter and setter
 * that read and write the same storage. Setters store their argument unchanged, with no null,
 * empty or format checks, and no getter derives or defaults a value, so a field never set reads
 * back as null. Because every field, including id and status, is a String, the whole object can go
 * through Java serialization intact, and any numeric or state test on a value has to parse or
 * compare text in the caller.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 *派车获取的对应bean
 */
public class OrderStatusBean implements Serializable {

    public String startusetime;

    public String organId;//调度申请人机构id

    /**
     * No setter compares starttime with endtime or with startusetime, so an end earlier than the
     * start, or either one absent, is stored without complaint.
     */
    public String starttime;

    public String phone;

    public String organname;

    public String cartype;

    /**
     * Held as plain text like dateCreated; no parsing happens here, so its format depends entirely
     * on what the setter received.
     */
    public String lastUpdated;

    /**
     * Distinct from organname and from organId; the three are set independently, so nothing keeps
     * them consistent with one another.
     */
    public String paicheorganname;

    public String scope;

    public String endtime;

    public String beizu;

    public String username;

    public String downplace;

    /**
     * A String here, whereas MyFeeBean keeps its id as an int, so copying between the two needs
     * explicit conversion and handling of null or non-numeric text.
     */
    public String id;

    public String upplace;
    //申请人
    public String useperson;
    //派车时间
    public String dateCreated;
    //单号
    public String sn;
    //派车单的状态
    public String status;

    /**
     * Kept as a String rather than a boolean, so checks must compare text, and an unset value is
     * null, not false.
     */
    public String isconfirm;//是否可选

    public String usepersonphone;//手机号码

    public String days;

    public String reason;

    public String diaoducontract;//紧急联系人电话

    public String drivers;//驾驶员

    /**
     * Independent of status; changing one through its setter leaves the other as it was.
     */
    public String pjstatus;//评价状态

    public String totalmile;//行驶里程

    public String carimg;//车辆照片

    public String budan;//补助

    /**
     * endpoint and startpoint sit beside upplace and downplace as separate fields, so setting one
     * pair does not fill the other.
     */
    public String endpoint;

    /**
     * Not computed from totalmile or budan; it holds only what its setter was last given.
     */
    public String totalcost;//车费

    public String diaoduPhone;//电话

    public String startpoint;

    public String carnos;//车牌号

    public String diaoduName;

    /**
     * Getters hand back the stored String reference itself; Strings are immutable, so callers
     * cannot change the bean through it.
     */
    public String getSn() {
        return sn;
    }

    /**
     * A later call simply overwrites the earlier value, with no history kept and no change notice.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getIsconfirm() {
        return isconfirm;
    }

    public void setIsconfirm(String isconfirm) {
        this.isconfirm = isconfirm;
    }

    public String getUsepersonphone() {
        return usepersonphone;
    }

    public void setUsepersonphone(String usepersonphone) {
        this.usepersonphone = usepersonphone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrganname() {
        return organname;
    }

    public void setOrganname(String organname) {
        this.organname = organname;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getUpplace() {
        return upplace;
    }

    public void setUpplace(String upplace) {
        this.upplace = upplace;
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

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getPjstatus() {
        return pjstatus;
    }

    public void setPjstatus(String pjstatus) {
        this.pjstatus = pjstatus;
    }

    public String getBudan() {
        return budan;
    }

    public void setBudan(String budan) {
        this.budan = budan;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(String startpoint) {
        this.startpoint = startpoint;
    }

    public String getDownplace() {
        return downplace;
    }

    public void setDownplace(String downplace) {
        this.downplace = downplace;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getCarnos() {
        return carnos;
    }

    public void setCarnos(String carnos) {
        this.carnos = carnos;
    }

    public String getCarimg() {
        return carimg;
    }

    public void setCarimg(String carimg) {
        this.carimg = carimg;
    }

    public String getDrivers() {
        return drivers;
    }

    public void setDrivers(String drivers) {
        this.drivers = drivers;
    }

    public String getUseperson() {
        return useperson;
    }

    public void setUseperson(String useperson) {
        this.useperson = useperson;
    }

    public String getDiaoduName() {
        return diaoduName;
    }

    public void setDiaoduName(String diaoduName) {
        this.diaoduName = diaoduName;
    }

    public String getDiaoduPhone() {
        return diaoduPhone;
    }

    public void setDiaoduPhone(String diaoduPhone) {
        this.diaoduPhone = diaoduPhone;
    }

    public String getDiaoducontract() {
        return diaoducontract;
    }

    public void setDiaoducontract(String diaoducontract) {
        this.diaoducontract = diaoducontract;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getPaicheorganname() {
        return paicheorganname;
    }

    public void setPaicheorganname(String paicheorganname) {
        this.paicheorganname = paicheorganname;
    }
}
