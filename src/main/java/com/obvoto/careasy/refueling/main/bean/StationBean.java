/*
 * Station with an id, a name and an address; only the id and the name have getters.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 加油站（油企下的网点）
 */
public class StationBean {
    private String oilOrganId;
    private String oilOrganName;
    private String oilOrganAddress;

    public String getOilOrganId() {
        return oilOrganId;
    }

    public String getOilOrganName() {
        return oilOrganName;
    }
}
