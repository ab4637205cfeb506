/*
 * Holds one vehicle's plate, status, driver, place, heading, time and coordinates, all set through
 * the constructor. Only latitude and longitude have getters, and both are strings.
 */
package com.obvoto.careasy.model;

/**
 * 车辆位置: 车牌、状态、驾驶员、位置、方向、时间、纬度、经度
 */
public class BusLocation {

    private String carno;
    private String status;
    private String driver;
    private String location;
    private String direction;
    private String time;
    private String latitude;
    private String longitude;

    /**
     * Arguments are taken in field order. The coordinates stay strings, so any numeric use needs
     * parsing first.
     */
    public BusLocation(String carno, String status, String driver, String location, String direction, String time,
                       String latitude, String longitude) {
        this.carno = carno;
        this.status = status;
        this.driver = driver;
        this.location = location;
        this.direction = direction;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
