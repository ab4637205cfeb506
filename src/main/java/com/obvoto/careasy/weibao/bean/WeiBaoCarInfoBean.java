/*
 * carNo fills the plate picker and the plate view; carId travels in the bean given to the
 * selector's listener.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 可申请维保的车辆: id 与车牌
 */
public class WeiBaoCarInfoBean {

    private String carId;

    private String carNo;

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
}
