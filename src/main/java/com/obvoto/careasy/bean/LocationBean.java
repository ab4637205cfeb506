/*
 * Holds a vehicle's live position for a private order: plate, heading, coordinates, speed, status,
 * time and a place description. Every value is a string with a plain getter and setter, so units
 * and formats are whatever the sender supplies.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 车辆位置(私务订单的车辆实时位置)
 */
public class LocationBean implements Serializable {

    private String carno;
    /**
     * The heading is text, so a caller rotating a map marker must parse it to a number first.
     */
    private String direction;
    /**
     * Coordinates are strings, so they must be parsed to numbers before placing a marker, and a
     * null or blank value fails that parse.
     */
    private String latitude;
    private String longitude;
    /**
     * Speed is text with no unit attached, so any comparison needs parsing first.
     */
    private String speed;
    private String status;
    private String time;
    private String location;

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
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

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
