/*
 * Holds one district's id and name, plus a flag telling whether the user picked it.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 区县
 */
public class DistrictBean implements Serializable {

    private String districtId;
    private String districtName;
    /**
     * Starts false for each new instance, so a list must set it to mark a choice. Nothing here
     * stops several districts from being selected at once.
     */
    private boolean selected;

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
