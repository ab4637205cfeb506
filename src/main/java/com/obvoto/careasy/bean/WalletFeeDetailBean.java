/*
 * Mutable deposit-detail row whose type, amount and time are all Strings; the amount stays text,
 * so any sum or comparison must first parse it, for example with new BigDecimal(getMoney()).
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 押金明细一条: 类型、金额、时间
 */
public class WalletFeeDetailBean implements Serializable {

    private String type;
    private String money;
    private String time;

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
