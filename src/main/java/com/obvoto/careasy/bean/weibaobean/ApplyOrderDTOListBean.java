/*
 * One element of ApplyBean's order list, holding an organisation name, a price status and a win
 * value as Strings with plain accessors; being Serializable with only String fields, it serializes
 * in full.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.io.Serializable;

public class ApplyOrderDTOListBean implements Serializable {

    private String organname;
    private String priceStatus;
    private String win;

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getPriceStatus() {
        return priceStatus;
    }

    public void setPriceStatus(String priceStatus) {
        this.priceStatus = priceStatus;
    }

    public String getOrganname() {
        return organname;
    }

    public void setOrganname(String organname) {
        this.organname = organname;
    }
}
