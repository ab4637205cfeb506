/*
 * Carries a shuttle bus line's data in one flat object, in three groups. The first is the bus's
 * current position: coordinates, plate, place and time. The second is the line itself: name, work
 * and home times, and start and end stops for both trips. The third is a station entry: station,
 * number and place name. All fields are strings with plain getters and setters, so one instance
 * may fill only the group it is used for.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 班车线路与站点（上下班起止站、时间）。 */
public class ScheduledBusLineModel implements Serializable {
    /**
     * Position is stored as text and must be parsed to numbers before being placed on a map; a
     * null value fails that parse.
     */
    private String latitude;
    private String longitude;
    private String carno;
    private String location;
    private String time;
    private String busname;
    /**
     * Departure times for the morning and evening trips, kept as text in whatever format the
     * source sends.
     */
    private String worktime;
    private String hometime;
    /**
     * The morning trip runs from startwork_startlocation to startwork_endlocation. The evening
     * trip has its own pair of stops, which need not be the reverse.
     */
    private String startwork_startlocation;
    private String startwork_endlocation;
    private String gooffwork_startlocation;
    private String gooffwork_endlocation;
    /**
     * Station, num and locationname describe a single stop. Because num is text, sorting stops by
     * it compares strings, so "10" comes before "9".
     */
    private String station;
    private String num;
    private String locationname;
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getCarno() { return carno; }
    public void setCarno(String carno) { this.carno = carno; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getBusname() { return busname; }
    public void setBusname(String busname) { this.busname = busname; }
    public String getWorktime() { return worktime; }
    public void setWorktime(String worktime) { this.worktime = worktime; }
    public String getHometime() { return hometime; }
    public void setHometime(String hometime) { this.hometime = hometime; }
    public String getStartwork_startlocation() { return startwork_startlocation; }
    public void setStartwork_startlocation(String startwork_startlocation) { this.startwork_startlocation = startwork_startlocation; }
    public String getStartwork_endlocation() { return startwork_endlocation; }
    public void setStartwork_endlocation(String startwork_endlocation) { this.startwork_endlocation = startwork_endlocation; }
    public String getGooffwork_startlocation() { return gooffwork_startlocation; }
    public void setGooffwork_startlocation(String gooffwork_startlocation) { this.gooffwork_startlocation = gooffwork_startlocation; }
    public String getGooffwork_endlocation() { return gooffwork_endlocation; }
    public void setGooffwork_endlocation(String gooffwork_endlocation) { this.gooffwork_endlocation = gooffwork_endlocation; }
    public String getStation() { return station; }
    public void setStation(String station) { this.station = station; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getLocationname() { return locationname; }
    public void setLocationname(String locationname) { this.locationname = locationname; }
}
