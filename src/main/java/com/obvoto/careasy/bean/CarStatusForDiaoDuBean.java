/*
 * Holds one car's trip record as text: start and end readings and times, plus totals. Every field
 * except num also has a getter and setter, and both paths read and write the same field. Nothing
 * checks that endwatch is greater than startwatch, or that totalmile matches their difference.
 */
package com.obvoto.careasy.bean;

/**
 *用车和调度信息实体类
 */
public class CarStatusForDiaoDuBean {

    public String carno;//车牌号
    public String id;
    public String startwatch;//出车里程
    public String starttime;//出车时间

    public String endwatch;//回车里程
    public String endtime;//回车时间

    /**
     * This total is stored on its own. With startwatch "100" and endwatch "150", it is set to "50"
     * only if the caller does so.
     */
    public String totalmile;//总里程
    public String totalcost;//总费用
    /**
     * An int, so it defaults to 0. It has no accessors and is reached only as a field.
     */
    public int num;//小车不同状态换位置

    public String getStartwatch() {
        return startwatch;
    }

    public void setStartwatch(String startwatch) {
        this.startwatch = startwatch;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndwatch() {
        return endwatch;
    }

    public void setEndwatch(String endwatch) {
        this.endwatch = endwatch;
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

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

}
