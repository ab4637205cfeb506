/*
 * Holds a city for the self-drive city picker: an id, a name, its districts as text and a tag.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 城市(自驾选城市): id、名称、区县 JSON, tag 为名称首字母
 */
public class LocalCityBean implements Serializable {

    private String cityId;
    private String cityName;
    /**
     * Kept as a raw JSON string, so the districts must be parsed before use.
     */
    private String district;
    /**
     * Holds the first letter of the name, which a list can use to group or index cities
     * alphabetically.
     */
    private String tag;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
