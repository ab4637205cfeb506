/*
 * Car record with an id, a number and an image; only the number is readable through a getter.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 可申请加油的车辆
 */
public class CarBaseBean {
    private String carBaseId;
    private String carno;
    private String img;

    public String getCarno() {
        return carno;
    }
}
