/*
 * Holds a driver's current task as eight private strings, reachable only through their getters and
 * setters, with no checks or conversion; an unset field reads as null. Its fields include all six
 * of DriverStatusBean's, plus watch and drivername. Nothing here converts one bean into the other.
 */
package com.obvoto.careasy.bean;

public class CarTaskBean {

    private String realname;
    private String watch;
    private String sn;
    private String carno;
    private String drivername;
    private String driverphone;
    /**
     * Kept as text, so the day count must be parsed before any arithmetic.
     */
    private String days;
    private String startusetime;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getWatch() {
        return watch;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getDriverphone() {
        return driverphone;
    }

    public void setDriverphone(String driverphone) {
        this.driverphone = driverphone;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }


}
