/*
 * Read-only summary of one maintenance order awaiting quotes; all eight fields are Strings reached
 * only through getters.
 */
package com.obvoto.careasy.bean.weibaobean;

/**
 * 待选报价的维保单: 单号、车牌、内容、申请时间与已收到的报价数
 */
public class BidBean {

    private String apply_id;
    private String sn;
    private String carno;
    private String brand;
    private String content;
    private String date_created;
    private String status;
    /**
     * The count is text, so using it as a number needs Integer.parseInt, which throws on null or
     * non-digit input.
     */
    private String bidcount;

    public String getApply_id() {
        return apply_id;
    }

    public String getSn() {
        return sn;
    }

    public String getCarno() {
        return carno;
    }

    public String getBrand() {
        return brand;
    }

    public String getContent() {
        return content;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getStatus() {
        return status;
    }

    public String getBidcount() {
        return bidcount;
    }
}
