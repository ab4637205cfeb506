/*
 * Every amount is a string, so quantity times price is neither computed nor checked against cost
 * in this class.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 报价明细的一项(维修项目/配件/其他费用): 内容、数量、单价、金额, 返利说明
 */
public class WeiBaoCostBean {

    private String content;

    private String number;

    private String price;

    private String cost;

    /**
     * rebate and rate are separate strings with no link enforced between them.
     */
    private String rebate;

    private String rate;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
