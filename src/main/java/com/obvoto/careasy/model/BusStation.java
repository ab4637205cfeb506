/*
 * A plain getter and setter bean with no checks. Nothing ties the bus fields to the stop fields,
 * so an instance can fill either group and leave the other null.
 */
package com.obvoto.careasy.model;

/**
 * 班车及其停靠站: 查询应答里的班车信息(站点为"a|b|c"), 列表里的一站(序号、站名)
 */
public class BusStation {

    private String busname;
    private String carno;
    private String worktime;
    private String hometime;
    /**
     * Holds all stops in one string separated by '|', as in "a|b|c". Splitting it with
     * String.split needs the pipe escaped, as in split("\\|").
     */
    private String stations;
    /**
     * time, latitude and longitude are strings too, and no format is enforced on them.
     */
    private String time;
    private String latitude;
    private String longitude;
    /**
     * The stop number is kept as text, so sorting by it as a string would put "10" before "2".
     */
    private String stationNo;
    private String stationName;

    public String getBusname() {
        return busname;
    }

    public void setBusname(String busname) {
        this.busname = busname;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }

    public String getHometime() {
        return hometime;
    }

    public void setHometime(String hometime) {
        this.hometime = hometime;
    }

    public String getStations() {
        return stations;
    }

    public void setStations(String stations) {
        this.stations = stations;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStationNo() {
        return stationNo;
    }

    public void setStationNo(String stationNo) {
        this.stationNo = stationNo;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
