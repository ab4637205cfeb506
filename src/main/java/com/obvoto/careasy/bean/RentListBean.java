/*
 * Holds one rent-list entry as four Strings with plain getters and setters and no checks, so unset
 * fields stay null.
 */
package com.obvoto.careasy.bean;

public class RentListBean {
    /**
     * The company name and id are set separately; nothing keeps them matched.
     */
    private String wantRentCompanyName;
    private String wantRentCompanyId;
    private String rentId;
    /**
     * rentCompanys is one String despite the plural name; this class does no splitting or parsing
     * of it.
     */
    private String rentCompanys;

    public String getWantRentCompanyName() {
        return wantRentCompanyName;
    }

    public void setWantRentCompanyName(String wantRentCompanyName) {
        this.wantRentCompanyName = wantRentCompanyName;
    }

    public String getWantRentCompanyId() {
        return wantRentCompanyId;
    }

    public void setWantRentCompanyId(String wantRentCompanyId) {
        this.wantRentCompanyId = wantRentCompanyId;
    }

    public String getRentId() {
        return rentId;
    }

    public void setRentId(String rentId) {
        this.rentId = rentId;
    }

    public String getRentCompanys() {
        return rentCompanys;
    }

    public void setRentCompanys(String rentCompanys) {
        this.rentCompanys = rentCompanys;
    }
}
