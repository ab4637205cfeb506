/*
 * Gathers one use request's fee details as public fields, each with a getter and setter on the
 * same field. Every value is text except id, which is an int. The bean computes nothing, so totals
 * and distances arrive already worked out by whoever fills it.
 */
package com.obvoto.careasy.bean;

//用车费用详情
public class FeeDetailBean {

    /**
     * An int, so an unset id reads 0. applyid below is a separate String and is not filled from
     * this field.
     */
    public int id; //用车申请单ID
    public String bianhao;//用车编号
    /**
     * Independent of useperson. Each has its own accessors, and neither is copied to the other.
     */
    public String yongcheren; //用车人
    public String danwei;//用车人单位
    public String bumen;//部门
    /**
     * Separate from usepersonphone; setting one does not update the other.
     */
    public String phone;//用车人联系方式
    /**
     * startpoint/endpoint and upplace/downplace are two independent pairs. Code that reads the
     * route must pick the pair its source filled in.
     */
    public String startpoint;//开始位置
    public String endpoint;//最终目的地
    /**
     * Text. A value such as "150.5" needs decimal parsing, and null means it was never set.
     */
    public String totalmile;//总里程
    /**
     * Text set by the caller. Nothing here relates it to totalmile.
     */
    public String totalcost;//总费用
    public String starttime;//开始用车时间
    public String endtime; //实际回车时间
    public String carno;//车牌号
    public String driver;//司机名字
    public String useperson;//用车人
    public String usepersonphone;//用车人联系电话
    public String shuoming;//补单说明
    /**
     * Held as text and null until set. It is not linked to shuoming.
     */
    public String budan;//补单
    public String applyid;
    
    public String upplace;//出发点
    public String downplace;//目的地

    public String getUpplace() {
        return upplace;
    }

    public void setUpplace(String upplace) {
        this.upplace = upplace;
    }

    public String getDownplace() {
        return downplace;
    }

    public void setDownplace(String downplace) {
        this.downplace = downplace;
    }
    /**
     * Returns the primitive int, so callers get 0 for an unset id.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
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

    public String getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(String startpoint) {
        this.startpoint = startpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getBianhao() {
        return bianhao;
    }

    public void setBianhao(String bianhao) {
        this.bianhao = bianhao;
    }

    public String getYongcheren() {
        return yongcheren;
    }

    public void setYongcheren(String yongcheren) {
        this.yongcheren = yongcheren;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getBumen() {
        return bumen;
    }

    public void setBumen(String bumen) {
        this.bumen = bumen;
    }

    public String getShuoming() {
        return shuoming;
    }

    public void setShuoming(String shuoming) {
        this.shuoming = shuoming;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUseperson() {
        return useperson;
    }

    public void setUseperson(String useperson) {
        this.useperson = useperson;
    }

    /**
     * Returns the String applyid, not id. The two can differ, because neither is set from the
     * other.
     */
    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

    public String getUsepersonphone() {
        return usepersonphone;
    }

    public void setUsepersonphone(String usepersonphone) {
        this.usepersonphone = usepersonphone;
    }

    public String getBudan() {
        return budan;
    }

    public void setBudan(String budan) {
        this.budan = budan;
    }
}
