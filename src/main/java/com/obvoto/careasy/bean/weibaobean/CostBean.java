/*
 * Read-only cost line shared by a quote's three cost lists; every value, number and cost included,
 * is a String without a setter, so any arithmetic must parse it first.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.io.Serializable;

/**
 * 维保费用项(维修项目、配件、其他费用): 内容、数量、金额, 以及返利说明(折扣与比例)
 */
public class CostBean implements Serializable {

    private String content;
    private String number;
    private String cost;
    private String discount;
    private String ratio;

    public String getContent() {
        return content;
    }

    public String getNumber() {
        return number;
    }

    public String getCost() {
        return cost;
    }

    public String getDiscount() {
        return discount;
    }

    public String getRatio() {
        return ratio;
    }
}
