/*
 * Mutable holder of seven String fields, each public and each with a getter and setter over the
 * same storage, with no checks or conversion; unlike JiaoCheCarBean it does not implement
 * Serializable.
 */
package com.obvoto.careasy.bean;

/**
 *交车类型车辆bean
 */
public class JiaoCheVerBean {

    public String carno;//车牌号

    public String driver;//驾驶员

    public String status;//状态

    public String id;//id

    public String jiaochetime;//交车时间

    /**
     * Readings such as this and totalmile are kept as text, so a caller that does arithmetic on
     * them must parse first and handle null or non-numeric content.
     */
    public String startwatch;//开始里程表读数

    public String totalmile;//总里程数

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getJiaochetime() {
        return jiaochetime;
    }

    public void setJiaochetime(String jiaochetime) {
        this.jiaochetime = jiaochetime;
    }

    public String getStartwatch() {
        return startwatch;
    }

    public void setStartwatch(String startwatch) {
        this.startwatch = startwatch;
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
}
