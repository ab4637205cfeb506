/*
 * Holds one maintenance application as a list row: the car's identity and purchase details, the
 * request's type, content and statuses, the applicant and organisations involved, price and cost,
 * dates and mileages, plus a list of ApplyOrderDTOListBean entries, each an organisation name with
 * a price status and a win value. Most fields are Strings stored as given. A few are typed Object
 * and two are lists, so callers must check runtime types and nulls before use. The class has no
 * logic beyond accessors: no defaults, copies or validation, so each field starts null and each
 * setter stores its argument by reference.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.util.List;

/**
 * 维保列表bean
 */
public class ApplyBean {

    /**
     * apply_id, sn and bid are three separate identifier fields; nothing here ties them together
     * or checks that any is set or unique.
     */
    private String apply_id;//申请id
    private String areaid;//区域id
    private String last_updated;//修改时间
    private String date_created;//申请日期
    private String sn;
    private String adduser_idcard;//申请人身份证
    private String bid;
    private String status;//维保申请
    private String chejiano;//车架号
    private String madano;//发动机号
    private String buytime;//购买时间
    private String brand;//品牌
    private String models;//车型编号
    /**
     * quote, price and cost are three independent String fields; the class never derives one from
     * another or compares them, so each must be set on its own.
     */
    private String quote;
    private String type;//维保类型
    private String check_status;//检查情况
    private String arrive;//维保方式
    private String heavy;//重点问题
    private String note;//备注
    private String operationuser_idcard;
    /**
     * Typed as Object, so whatever is put here, be it a string, a number, a map or null, is kept
     * unchanged; callers must check the runtime type before casting.
     */
    private Object reason;
    private String classify;//维保分类
    private String lastbytime;
    private String content;//维保内容
    private String userphone;//用户手机
    /**
     * Object-typed like reason, so a numeric id may come back as an Integer, Long, Double or
     * String depending on what set it.
     */
    private Object checkcar_id;
    private String price;//服务商报价
    private String username;//申请人
    /**
     * Dates here are mixed: date_created and last_updated are Strings, while complete_time,
     * start_date and end_date are Object, so display code has to handle both kinds.
     */
    private Object complete_time;//完成时间
    private String sign_status;
    private Object complete_days;
    private String color;//车颜色
    /**
     * 申请人所在机构名字
     */
    private String organname;
    /**
     * lastbymile and mile are both Strings, so comparing them needs parsing first; as text, "900"
     * sorts after "1200".
     */
    private String lastbymile;//上次维保里程
    private String car_pic;
    private String carno;
    private String cost;



    /**
     * check_templet_key is a String while sign_templet_key further down is an Object, so the two
     * keys cannot be handled by the same typed code without a check.
     */
    private String check_templet_key;
    private Object start_date;
    private Object end_date;
    private String mile;
    private String fromorganname;
    private String fromorgan_idcard;
    /**
     * May be null when no entries were set; elements are ApplyOrderDTOListBean, which implements
     * Serializable although this class does not.
     */
    private List<ApplyOrderDTOListBean> applyOrderDTOList;

    /**
     * Element type is left open, so items read back as Object and need casting; the setter accepts
     * a list of any type.
     */
    private List<?> carParamList;

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this bean.
     */
    public List<ApplyOrderDTOListBean> getApplyOrderDTOList() {
        return applyOrderDTOList;
    }


    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setApplyOrderDTOList(List<ApplyOrderDTOListBean> applyOrderDTOList) {
        this.applyOrderDTOList = applyOrderDTOList;
    }

    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public String getAdduser_idcard() {
        return adduser_idcard;
    }

    public void setAdduser_idcard(String adduser_idcard) {
        this.adduser_idcard = adduser_idcard;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getArrive() {
        return arrive;
    }

    public void setArrive(String arrive) {
        this.arrive = arrive;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBuytime() {
        return buytime;
    }

    public void setBuytime(String buytime) {
        this.buytime = buytime;
    }


    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getCheck_status() {
        return check_status;
    }

    public void setCheck_status(String check_status) {
        this.check_status = check_status;
    }

    public String getChejiano() {
        return chejiano;
    }

    public void setChejiano(String chejiano) {
        this.chejiano = chejiano;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getFromorgan_idcard() {
        return fromorgan_idcard;
    }

    public void setFromorgan_idcard(String fromorgan_idcard) {
        this.fromorgan_idcard = fromorgan_idcard;
    }

    public String getHeavy() {
        return heavy;
    }

    public void setHeavy(String heavy) {
        this.heavy = heavy;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    /**
     * Declared among the accessors, which Java allows; like the other String fields it is null
     * until set.
     */
    private String history;

    public String getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(String last_updated) {
        this.last_updated = last_updated;
    }

    public String getLastbymile() {
        return lastbymile;
    }

    public void setLastbymile(String lastbymile) {
        this.lastbymile = lastbymile;
    }

    public String getLastbytime() {
        return lastbytime;
    }

    public void setLastbytime(String lastbytime) {
        this.lastbytime = lastbytime;
    }

    public String getMadano() {
        return madano;
    }

    public void setMadano(String madano) {
        this.madano = madano;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getModels() {
        return models;
    }

    public void setModels(String models) {
        this.models = models;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getSign_status() {
        return sign_status;
    }

    public void setSign_status(String sign_status) {
        this.sign_status = sign_status;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    /**
     * Gives back whatever was stored with no conversion, so callers must test with instanceof
     * before casting.
     */
    public Object getCheckcar_id() {
        return checkcar_id;
    }

    public void setCheckcar_id(Object checkcar_id) {
        this.checkcar_id = checkcar_id;
    }

    public Object getStart_date() {
        return start_date;
    }

    public void setStart_date(Object start_date) {
        this.start_date = start_date;
    }

    public Object getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Object end_date) {
        this.end_date = end_date;
    }

    public Object getReason() {
        return reason;
    }

    public void setReason(Object reason) {
        this.reason = reason;
    }

    public String getCheck_templet_key() {
        return check_templet_key;
    }

    public void setCheck_templet_key(String check_templet_key) {
        this.check_templet_key = check_templet_key;
    }

    /**
     * Unlike getCheck_templet_key, this returns Object, matching its field's type.
     */
    public Object getSign_templet_key() {
        return sign_templet_key;
    }

    public void setSign_templet_key(Object sign_templet_key) {
        this.sign_templet_key = sign_templet_key;
    }

    private Object sign_templet_key;

    public String getFromorganname() {
        return fromorganname;
    }

    public void setFromorganname(String fromorganname) {
        this.fromorganname = fromorganname;
    }

    public String getOperationuser_idcard() {
        return operationuser_idcard;
    }

    public void setOperationuser_idcard(String operationuser_idcard) {
        this.operationuser_idcard = operationuser_idcard;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Object getComplete_time() {
        return complete_time;
    }

    public void setComplete_time(Object complete_time) {
        this.complete_time = complete_time;
    }

    /**
     * A day count may arrive as a Number or as text; casting straight to Integer throws
     * ClassCastException if it is a Double or a String.
     */
    public Object getComplete_days() {
        return complete_days;
    }

    public void setComplete_days(Object complete_days) {
        this.complete_days = complete_days;
    }

    public String getOrganname() {
        return organname;
    }

    public void setOrganname(String organname) {
        this.organname = organname;
    }

    public String getCar_pic() {
        return car_pic;
    }

    public void setCar_pic(String car_pic) {
        this.car_pic = car_pic;
    }

    /**
     * Returns the stored list as List<?>, so elements read as Object and nothing can be added
     * through it except null.
     */
    public List<?> getCarParamList() {
        return carParamList;
    }

    public void setCarParamList(List<?> carParamList) {
        this.carParamList = carParamList;
    }
}
