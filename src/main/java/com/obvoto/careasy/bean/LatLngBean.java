/*
 * Holds one track point with its time and exposes coordinates under two pairs of names:
 * latitude/longitude and lat/lon.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 轨迹点（经纬度和时间）。 */
public class LatLngBean implements Serializable {
    private String latitude;
    private String longitude;
    /**
     * Each getter returns only its own field, so a point filled under one naming leaves the other
     * pair null.
     */
    private String lat;
    private String lon;
    private String time;
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getLat() { return lat; }
    public String getLon() { return lon; }
    public String getTime() { return time; }
}
