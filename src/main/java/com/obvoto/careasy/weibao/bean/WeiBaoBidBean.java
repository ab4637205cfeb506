/*
 * Quote data as strings plus a selection flag; Serializable, matching its use as the list handed
 * to WeiBaoBidActivity.start.
 */
package com.obvoto.careasy.weibao.bean;

import java.io.Serializable;

/**
 * 一家维修厂对维保单的报价: 维保单、报价单 id、厂名、金额、完工天数, 是否选中
 */
public class WeiBaoBidBean implements Serializable {

    private String applyId;

    private String applyOrderId;

    private String repairOrganName;

    /**
     * cost and completeDays may be null, and the row then shows empty text; beans built from order
     * sub-lists never set them.
     */
    private String cost;

    private String completeDays;

    /**
     * Compared against YES; any other value, null included, means not the winning quote.
     */
    private String win;

    /**
     * Mirrored by the row checkbox on each bind; defaults to false.
     */
    private boolean choosed;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getApplyOrderId() {
        return applyOrderId;
    }

    public void setApplyOrderId(String applyOrderId) {
        this.applyOrderId = applyOrderId;
    }

    public String getRepairOrganName() {
        return repairOrganName;
    }

    public void setRepairOrganName(String repairOrganName) {
        this.repairOrganName = repairOrganName;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCompleteDays() {
        return completeDays;
    }

    public void setCompleteDays(String completeDays) {
        this.completeDays = completeDays;
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
