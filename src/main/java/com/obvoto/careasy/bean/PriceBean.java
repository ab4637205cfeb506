/*
 * Holder of four private String fields with getter and setter pairs and no checks.
 */
package com.obvoto.careasy.bean;

/**
 *查询车辆并车辆价格信息。车费说明
 */
public class PriceBean {

    /**
     * These values are kept as text, so any fee arithmetic must parse them in the caller, which
     * must handle null before the setter has run.
     */
    private String price;

    private String canmile;

    private String dayfee;

    private String outmilefee;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCanmile() {
        return canmile;
    }

    public void setCanmile(String canmile) {
        this.canmile = canmile;
    }

    public String getDayfee() {
        return dayfee;
    }

    public void setDayfee(String dayfee) {
        this.dayfee = dayfee;
    }

    public String getOutmilefee() {
        return outmilefee;
    }

    public void setOutmilefee(String outmilefee) {
        this.outmilefee = outmilefee;
    }
}
