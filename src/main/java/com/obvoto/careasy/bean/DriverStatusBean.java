/*
 * Holds one driver's status row as six public strings, each also reachable through a getter and
 * setter on the same field, so a value set through either path is seen by the other. No value is
 * checked or converted, and unset fields read as null.
 */
package com.obvoto.careasy.bean;

/**
 * 首页司机状态实体类
 */
public class DriverStatusBean {

    public String realname;//司机名字
    public String sn;//车辆管理员
    public String driverphone;//司机电话
    public String carno;//车牌号
    /**
     * Kept as text, so "3" must be parsed before any arithmetic.
     */
    public String days;//调度天数
    public String startusetime;

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDriverphone() {
        return driverphone;
    }

    public void setDriverphone(String driverphone) {
        this.driverphone = driverphone;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

}
