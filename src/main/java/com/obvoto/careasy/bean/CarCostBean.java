/*
 * Carries one car's cost figures as text, including mileage, day counts and money, so callers must
 * parse them before doing any arithmetic. The class calculates nothing. Its getters and setters
 * only read and write the fields, and every field has a matching pair.
 */
package com.obvoto.careasy.bean;

/**
 * 调度界面汽车费用（车调度和车使用）实体类
 */
public class CarCostBean {

    /**
     * This field is private, unlike most fields here, so code outside the class reaches id only
     * through getId and setId.
     */
    private String id;
    public String totalcost;//汽车总费用
    public String carno;//车牌号
    public String totalmile;//总里程
    public String dayfee;//日租费
    public String days;//用车天数
    /**
     * This value is not derived here. With dayfee "200" and days "3", it stays null until the
     * caller sets "600" itself.
     */
    public String alldayfee;//日租总费用
    public String canmile;//免费公里数
    public String outmilefee;//超公里费用
    public String outcost;//超公里总费用

    /**
     * Like id, this field is private and is reachable only through its accessors.
     */
    private String billingtype;


    public String getBillingtype() {
        return billingtype;
    }

    public void setBillingtype(String billingtype) {
        this.billingtype = billingtype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getDayfee() {
        return dayfee;
    }

    public void setDayfee(String dayfee) {
        this.dayfee = dayfee;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getAlldayfee() {
        return alldayfee;
    }

    public void setAlldayfee(String alldayfee) {
        this.alldayfee = alldayfee;
    }

    public String getCanmile() {
        return canmile;
    }

    public void setCanmile(String canmile) {
        this.canmile = canmile;
    }

    public String getOutmilefee() {
        return outmilefee;
    }

    public void setOutmilefee(String outmilefee) {
        this.outmilefee = outmilefee;
    }

    public String getOutcost() {
        return outcost;
    }

    public void setOutcost(String outcost) {
        this.outcost = outcost;
    }
}
