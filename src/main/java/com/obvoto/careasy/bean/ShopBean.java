/*
 * Mutable holder of one self-drive store looked up by city: id, store name, district, address and
 * coordinates, each a String with a plain getter and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 自驾门店(按城市取得): 门店名、所在区县、经纬度
 */
public class ShopBean implements Serializable {

    private String id;
    private String storename;
    private String districtname;
    private String address;
    /**
     * Coordinates are kept as text, so a caller needs Double.parseDouble or similar before using
     * them as numbers, and that throws on null or non-numeric values.
     */
    private String longitude;
    private String latitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
