/*
 * Carries one vehicle's details as plain String fields, with a getter and setter for each and no
 * parsing, checks or serialization of its own.
 */
package com.obvoto.careasy.bean;

/**
 * Unlike TaskBean, it implements neither Parcelable nor Serializable. An instance therefore cannot
 * go into a Parcel or a Java serialization stream as it is, so callers pass it by reference or
 * copy its fields out.
 */
public class UpdateCarBean {
    private String car_id;
    private String carno;
    private String startwatch;
    private String cartype;
    /**
     * driver_id and driver_name, like stationid/stationname and billtype/billtypename, are
     * independent fields. No setter updates the other half of a pair, so callers must keep each
     * pair matched.
     */
    private String driver_id;
    private String driver_name;
    /**
     * Every field, including these, is a String, so any arithmetic needs the caller to parse the
     * text and handle null or malformed values.
     */
    private String canmile;
    private String dayfee;
    private String outmilefee;
    private String level;
    private String beizu;
    private String stationid;
    private String stationname;
    private String billtype;
    private String billtypename;
    private String discount;

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getStartwatch() {
        return startwatch;
    }

    public void setStartwatch(String startwatch) {
        this.startwatch = startwatch;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getCanmile() {
        return canmile;
    }

    public void setCanmile(String canmile) {
        this.canmile = canmile;
    }

    public String getDayfee() {
        return dayfee;
    }

    public void setDayfee(String dayfee) {
        this.dayfee = dayfee;
    }

    public String getOutmilefee() {
        return outmilefee;
    }

    public void setOutmilefee(String outmilefee) {
        this.outmilefee = outmilefee;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    public String getStationid() {
        return stationid;
    }

    public void setStationid(String stationid) {
        this.stationid = stationid;
    }

    public String getStationname() {
        return stationname;
    }

    public void setStationname(String stationname) {
        this.stationname = stationname;
    }

    public String getBilltype() {
        return billtype;
    }

    public void setBilltype(String billtype) {
        this.billtype = billtype;
    }

    public String getBilltypename() {
        return billtypename;
    }

    public void setBilltypename(String billtypename) {
        this.billtypename = billtypename;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * Stores the value exactly as given, with no range or format check.
     */
    public void setDiscount(String discount) {
        this.discount = discount;
    }

}
