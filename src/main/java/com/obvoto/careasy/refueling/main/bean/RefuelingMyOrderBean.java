/*
 * Row data for the order lists, read-only. OrderListAdapter shows oilTime and oilFee when status
 * is FINISH, and applyOilTime and applyOilFee otherwise. oilId keys both the detail screen and
 * RefuelingAdapter's row removal.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 我的加油单列表的一行
 */
public class RefuelingMyOrderBean {
    private String oilId;
    private String oilNo;
    private String carNo;
    private String applyReason;
    private String applyOilTime;
    private String applyOilFee;
    private String oilTime;
    private String oilFee;
    private String tradeType;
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

    public String getApplyReason() {
        return applyReason;
    }

    public String getApplyOilTime() {
        return applyOilTime;
    }

    public String getApplyOilFee() {
        return applyOilFee;
    }

    public String getOilTime() {
        return oilTime;
    }

    public String getOilFee() {
        return oilFee;
    }

    public String getStatus() {
        return status;
    }
}
