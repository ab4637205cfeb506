/*
 * Car fields of an order as plain strings with getters and setters; Serializable so it can be
 * serialized along with a serializable owning bean.
 */
package com.obvoto.careasy.weibao.bean;

import java.io.Serializable;

/**
 * 维保单的车辆信息: id、车牌、品牌、型号、里程
 */
public class ApplyCarDTOBean implements Serializable {

    private String carId;

    /**
     * carNo is the value the bid adapter shows as the plate on order rows.
     */
    private String carNo;

    private String brand;

    private String model;

    /**
     * mile is a string, so no number format or unit is enforced.
     */
    private String mile;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }
}
