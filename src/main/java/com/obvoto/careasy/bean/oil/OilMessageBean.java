/*
 * Carries one fuel record: the card, company and car it belongs to, when, where and what fuel was
 * taken, amounts, status fields, notes, driver and organisation ids, and a time range. Almost
 * every value is a String with a plain getter and setter, so dates, money and status codes stay
 * unparsed and may be null, while budan is the one int. Implementing Serializable lets the whole
 * object be written with Java serialization, since its fields are only Strings and an int. With no
 * serialVersionUID declared, the JVM derives one from the class shape, so adding or removing
 * members changes it.
 */
package com.obvoto.careasy.bean.oil;

import java.io.Serializable;

public class OilMessageBean implements Serializable {

    /**
     * id and sn are two separate identifier fields; nothing here relates them or checks either for
     * null or blank.
     */
    private String id;
    private String sn;

    private String oil_card_no;
    /**
     * Alongside this id the record keeps companyname itself, so the name comes with the record
     * rather than needing a CompanyBean lookup.
     */
    private String oil_company_id;
    private String car_pic;

    public String getCar_pic() {
        return car_pic;
    }

    public void setCar_pic(String car_pic) {
        this.car_pic = car_pic;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    /**
     * Declared after its accessors, which Java allows; like every String field here it starts as
     * null.
     */
    private String companyname;

    /**
     * ys_shenqingtime and ys_time are separate time strings with no enforced format or order
     * between them.
     */
    private String ys_shenqingtime;
    private String ys_time;

    private String fuel_time;
    private String fuel_place;
    private String fuel_type;
    private String oil_type;
    /**
     * trade_type and prefee are free text: no allowed values or numeric range is checked, so the
     * setters accept "", null or non-numbers alike.
     */
    private String trade_type;
    private String prefee;

    /**
     * status is independent of apply_status further down; setting one never changes the other.
     */
    private String status;
    private String beizhu;
    private String confirm_time;

    /**
     * 补单
     */
    private int budan;

    /**
     * 加油金额
     */
    private String fuelCharge;

    /**
     * Camel case unlike the other fields, so anything that fills fields by name must use this
     * exact spelling; the amount is text and needs parsing before any arithmetic.
     */
    public String getFuelCharge() {
        return fuelCharge;
    }

    public void setFuelCharge(String fuelCharge) {
        this.fuelCharge = fuelCharge;
    }

    /**
     * As the only primitive field, an unset record reads 0 here rather than null, so a caller
     * cannot tell "not set" from an explicit 0.
     */
    public int getBudan() {
        return budan;
    }

    public void setBudan(int budan) {
        this.budan = budan;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Returned exactly as stored, with no format check on the id or phone.
     */
    public String getDriver_idcard() {
        return driver_idcard;
    }

    public void setDriver_idcard(String driver_idcard) {
        this.driver_idcard = driver_idcard;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getAdd_user_idcard() {
        return add_user_idcard;
    }

    public void setAdd_user_idcard(String add_user_idcard) {
        this.add_user_idcard = add_user_idcard;
    }

    public String getOrgan_idcard() {
        return organ_idcard;
    }

    public void setOrgan_idcard(String organ_idcard) {
        this.organ_idcard = organ_idcard;
    }

    /**
     * These fields back the accessors above them; their position in the class has no effect on
     * behaviour.
     */
    private String driver_idcard;
    private String driver_phone;//司机电话
    private String add_user_idcard;
    private String organ_idcard;
    private String date_created;
    private String logicdelete;
    private String service_index;
    /**
     * start_time and end_time form a range only by convention; nothing checks that either is set
     * or that start precedes end.
     */
    private String start_time;
    private String end_time;

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    private String car_no;

    public String getOil_card_no() {
        return oil_card_no;
    }

    public void setOil_card_no(String oil_card_no) {
        this.oil_card_no = oil_card_no;
    }

    public String getOil_company_id() {
        return oil_company_id;
    }

    public void setOil_company_id(String oil_company_id) {
        this.oil_company_id = oil_company_id;
    }

    public String getFuel_time() {
        return fuel_time;
    }

    public void setFuel_time(String fuel_time) {
        this.fuel_time = fuel_time;
    }

    public String getFuel_place() {
        return fuel_place;
    }

    public void setFuel_place(String fuel_place) {
        this.fuel_place = fuel_place;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getOil_type() {
        return oil_type;
    }

    public void setOil_type(String oil_type) {
        this.oil_type = oil_type;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getPrefee() {
        return prefee;
    }

    public void setPrefee(String prefee) {
        this.prefee = prefee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public void setConfirm_time(String confirm_time) {
        this.confirm_time = confirm_time;
    }

    public String getYs_shenqingtime() {
        return ys_shenqingtime;
    }

    public void setYs_shenqingtime(String ys_shenqingtime) {
        this.ys_shenqingtime = ys_shenqingtime;
    }

    public String getYs_time() {
        return ys_time;
    }

    public void setYs_time(String ys_time) {
        this.ys_time = ys_time;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getLogicdelete() {
        return logicdelete;
    }

    public void setLogicdelete(String logicdelete) {
        this.logicdelete = logicdelete;
    }



    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    private String areaid;//区域标识
    public String getService_index() {
        return service_index;
    }

    public void setService_index(String service_index) {
        this.service_index = service_index;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    private String apply_status;

    public String getApply_status() {//用车申请状态
        return apply_status;
    }

    public void setApply_status(String apply_status) {
        this.apply_status = apply_status;
    }


}
