/*
 * Holds a vehicle's position report as strings: coordinates, plate, place description, time,
 * heading, status and a car sign. Unlike LocationBean, it does not implement Serializable, so Java
 * serialization of an instance fails.
 */
package com.obvoto.careasy.bean;

/**
 * 车辆位置信息: 经纬度, 车牌, 位置, 时间, 方向, 状态, 标识
 */
public class LonLatInfor {

    /**
     * Latitude and longitude arrive as text and must be parsed to numbers before any map or
     * distance use.
     */
    private String latitude;
    private String longitude;
    private String carno;
    private String location;
    private String time;
    /**
     * The heading is also text; parse it before using it as an angle.
     */
    private String direction;
    private String status;
    /**
     * A separate identifier string; nothing here links it to the plate.
     */
    private String carsign;
    private String result;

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

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCarsign() {
        return carsign;
    }

    public void setCarsign(String carsign) {
        this.carsign = carsign;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
