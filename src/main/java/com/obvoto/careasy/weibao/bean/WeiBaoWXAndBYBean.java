/*
 * Item text and choosed drive the item list row; the three factory fields are plain strings with
 * no check that they belong together.
 */
package com.obvoto.careasy.weibao.bean;

import java.io.Serializable;

/**
 * 维修或保养项目: 名称, 是否选中; 审核中改项目时带维修厂(repairOrganId/repairOrganName/areaId)
 */
public class WeiBaoWXAndBYBean implements Serializable {

    private String text;

    /**
     * Mirrored by the item row checkbox on every bind; defaults to false.
     */
    private boolean choosed;

    private String areaId;

    private String repairOrganId;

    private String repairOrganName;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getRepairOrganId() {
        return repairOrganId;
    }

    public void setRepairOrganId(String repairOrganId) {
        this.repairOrganId = repairOrganId;
    }

    public String getRepairOrganName() {
        return repairOrganName;
    }

    public void setRepairOrganName(String repairOrganName) {
        this.repairOrganName = repairOrganName;
    }
}
