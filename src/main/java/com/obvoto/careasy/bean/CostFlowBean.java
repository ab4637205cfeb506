/*
 * Holds one cost record as plain strings: order number, type, amount and time, each with a getter
 * and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 费用流水一条: 订单号、类型(支付/充值/押金等)、金额、时间
 */
public class CostFlowBean implements Serializable {

    private String sn;
    private String type;
    /**
     * The amount is stored as text, so any arithmetic on it needs parsing first, and nothing here
     * checks its format.
     */
    private String money;
    private String time;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
