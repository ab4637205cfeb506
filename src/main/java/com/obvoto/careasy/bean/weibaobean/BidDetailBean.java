/*
 * Holds one repair shop's quote: String fields and three cost lists read through getters, plus two
 * booleans that are the only settable state. The three nested types add nothing to CostBean, so
 * every item in any list has the same content, number, cost, discount and ratio fields; the
 * separate types only tell the lists apart.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.io.Serializable;
import java.util.List;

/**
 * 一家维修厂的报价: 维修项目、配件、其他费用、总价、折扣与完工天数; flag 为选中, BaoJia 为已报价
 */
public class BidDetailBean implements Serializable {

    private String apply_order_id;
    private String company_name;
    private String price;
    private String allDiscount;
    private String complete_days;
    /**
     * No constructor or setter assigns the three lists, so each stays null unless filled by
     * reflection or deserialization; check for null before iterating.
     */
    private List<CategoryListBean> categoryList;
    private List<AutoPartListBean> autopartList;
    private List<OtherListBean> otherList;
    /**
     * Both booleans start false and are independent, so setting one leaves the other unchanged.
     */
    private boolean flag;
    private boolean BaoJia;

    public String getApply_order_id() {
        return apply_order_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getPrice() {
        return price;
    }

    public String getAllDiscount() {
        return allDiscount;
    }

    public String getComplete_days() {
        return complete_days;
    }

    public List<CategoryListBean> getCategoryList() {
        return categoryList;
    }

    public List<AutoPartListBean> getAutopartList() {
        return autopartList;
    }

    public List<OtherListBean> getOtherList() {
        return otherList;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isBaoJia() {
        return BaoJia;
    }

    public void setBaoJia(boolean baoJia) {
        BaoJia = baoJia;
    }

    /** 维修项目 */
    public static class CategoryListBean extends CostBean {
    }

    /** 配件 */
    public static class AutoPartListBean extends CostBean {
    }

    /** 其他费用 */
    public static class OtherListBean extends CostBean {
    }
}
