/*
 * Mutable record of one self-drive store chosen by district, with String id, name, address and
 * coordinates, plus a selection flag.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 自驾门店(按区县取得)
 */
public class StoreBean implements Serializable {

    private String storeId;
    private String storeName;
    private String address;
    /**
     * Longitude and latitude stay text here, so they must be parsed before any distance or map
     * use, and parsing throws on null or non-numeric values.
     */
    private String longitude;
    private String latitude;
    /**
     * A primitive boolean, so it starts false on each new instance and is never null, unlike the
     * String fields.
     */
    private boolean selected;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
