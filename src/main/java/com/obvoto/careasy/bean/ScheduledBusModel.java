/*
 * Holds a shuttle bus as returned by a request. It has the plate, owning organisation, bus name,
 * station, morning and evening stops and times, a result and message, a GPS list and a last
 * position. The line fields have getters and setters. Result and message can only be read, while
 * the GPS list, coordinates and time can only be written.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 班车（请求结果与所属单位）。 */
public class ScheduledBusModel implements Serializable {
    private String carno;
    private String organname;
    private String busname;
    private String station;
    private String startwork_startlocation;
    private String startwork_endlocation;
    private String gooffwork_startlocation;
    private String gooffwork_endlocation;
    /**
     * Work and home times are text. Compare them only after parsing, because string order puts
     * "10:00" before "9:00".
     */
    private String worktime;
    private String hometime;
    /**
     * Result and message have no setter or constructor here, so they can only be filled from
     * outside these methods, for example by reflection.
     */
    private String result;
    private String message;
    /**
     * The GPS list is a single string, so any points in it must be parsed by the caller.
     */
    private String gpslist;
    private String latitude;
    private String longitude;
    private String time;
    public String getCarno() { return carno; }
    public void setCarno(String carno) { this.carno = carno; }
    public String getOrganname() { return organname; }
    public void setOrganname(String organname) { this.organname = organname; }
    public String getBusname() { return busname; }
    public void setBusname(String busname) { this.busname = busname; }
    public String getStation() { return station; }
    public void setStation(String station) { this.station = station; }
    public String getStartwork_startlocation() { return startwork_startlocation; }
    public void setStartwork_startlocation(String startwork_startlocation) { this.startwork_startlocation = startwork_startlocation; }
    public String getStartwork_endlocation() { return startwork_endlocation; }
    public void setStartwork_endlocation(String startwork_endlocation) { this.startwork_endlocation = startwork_endlocation; }
    public String getGooffwork_startlocation() { return gooffwork_startlocation; }
    public void setGooffwork_startlocation(String gooffwork_startlocation) { this.gooffwork_startlocation = gooffwork_startlocation; }
    public String getGooffwork_endlocation() { return gooffwork_endlocation; }
    public void setGooffwork_endlocation(String gooffwork_endlocation) { this.gooffwork_endlocation = gooffwork_endlocation; }
    public String getWorktime() { return worktime; }
    public void setWorktime(String worktime) { this.worktime = worktime; }
    public String getHometime() { return hometime; }
    public void setHometime(String hometime) { this.hometime = hometime; }
    public String getResult() { return result; }
    public String getMessage() { return message; }
    public void setGpslist(String gpslist) { this.gpslist = gpslist; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setTime(String time) { this.time = time; }
}
