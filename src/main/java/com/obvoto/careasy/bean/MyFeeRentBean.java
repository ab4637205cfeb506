/*
 * Carries one rental company's id, name and total cost for a chosen period in the fee statistics.
 */
package com.obvoto.careasy.bean;

/**
 * 我的车费-租赁公司结算统计: 公司id, 公司名称, 该时段费用合计
 */
public class MyFeeRentBean {

    private String organid;
    private String company;
    /**
     * The total is a string, so summing several companies requires parsing each value first.
     */
    private String cost;

    public String getOrganid() {
        return organid;
    }

    public void setOrganid(String organid) {
        this.organid = organid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
