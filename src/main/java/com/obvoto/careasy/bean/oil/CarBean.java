/*
 * Read-only holder of one car plate number, with no setter.
 */
package com.obvoto.careasy.bean.oil;

/**
 * 可加油的公务车
 */
public class CarBean {
    private String carno;

    public String getCarno() {
        return carno;
    }
}
