/*
 * Fields are read-only. oilId is what UnCheckedAdapter passes to the detail screen. status is a
 * server code such as NEWAPPLY or SENDBACK, the two values OilStatusCache.getCheckStatusText
 * singles out.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 审核列表的一行
 */
public class RefuelingCheckBean {
    private String oilId;
    private String oilNo;
    private String carNo;
    private String driverName;
    private String applyOilTime;
    private String applyOilFee;
    private String applyOilType;
    private String status;

    public String getOilId() {
        return oilId;
    }

    public String getOilNo() {
        return oilNo;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getApplyOilTime() {
        return applyOilTime;
    }

    public String getApplyOilFee() {
        return applyOilFee;
    }

    public String getStatus() {
        return status;
    }
}
