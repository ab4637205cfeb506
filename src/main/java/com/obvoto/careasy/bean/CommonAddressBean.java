/*
 * Holds one saved address with its longitude and latitude as strings. The constructor fixes all
 * three, and the class has no setters.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 常用地址: 地址和经纬度(取自本机保存的历史地址)
 */
public class CommonAddressBean implements Serializable {

    private String address;
    private String longitude;
    private String latitude;

    /**
     * Arguments are stored as given, with longitude before latitude in the parameter order.
     */
    public CommonAddressBean(String address, String longitude, String latitude) {
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
