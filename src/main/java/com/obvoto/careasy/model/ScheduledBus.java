/*
 * A read-only shuttle route with no setters, so fields stay null unless filled reflectively.
 * station holds every stop in one '|'-separated string.
 */
package com.obvoto.careasy.model;

/**
 * 班车线路: 车牌、名称、站点("a|b|c")、上下班时间
 */
public class ScheduledBus {

    private String carno;
    private String busname;
    private String station;
    private String worktime;
    private String hometime;

    public String getCarno() {
        return carno;
    }

    public String getBusname() {
        return busname;
    }

    public String getStation() {
        return station;
    }

    public String getWorktime() {
        return worktime;
    }

    public String getHometime() {
        return hometime;
    }
}
