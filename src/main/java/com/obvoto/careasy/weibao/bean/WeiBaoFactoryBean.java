/*
 * Factory data as strings plus a choosed flag that the factory list checkbox mirrors; organName,
 * address and phone fill the row.
 */
package com.obvoto.careasy.weibao.bean;

import java.io.Serializable;

/**
 * 维修厂: id、名称、所在地区, 是否选中
 */
public class WeiBaoFactoryBean implements Serializable {

    private String organId;

    private String organName;

    /**
     * areaId is not shown by the factory row; it only travels with the bean.
     */
    private String areaId;

    private String address;

    private String phone;

    /**
     * Defaults to false; a change shows on screen only after the list is bound again.
     */
    private boolean choosed;

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
