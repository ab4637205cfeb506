/*
 * Stores a flat record with the same field names and list fields as HasShenPi, each behind a
 * getter that returns the field and a setter that replaces it, with no checks or conversions in
 * between. The one type difference is that lastbymile and lastbytime are String here, so values
 * read from them need no cast, while sign_status, checkcar_id, the date fields, reason,
 * sign_templet_key and the completion fields stay Object. All fields start as null under the
 * implicit no-argument constructor, and equals, hashCode and toString are inherited from Object,
 * so equality is by identity.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.util.List;

public class StatusBean {

    private String apply_id;
    private String adduser_idcard;
    private String areaid;
    private String arrive;
    private String bid;
    private String brand;
    private String type;
    private String buytime;
    private String carno;
    private String check_status;
    private String chejiano;
    private String classify;
    private String color;
    private String content;
    /**
     * Timestamps are plain text; no parsing or time-zone handling happens here, so comparing two
     * of them as strings only orders them correctly if their text format sorts that way.
     */
    private String date_created;
    private String fromorgan_idcard;
    private String heavy;
    private String history;
    private String last_updated;
    /**
     * String here, where HasShenPi has Object; assigning a HasShenPi value into this field needs a
     * cast that throws ClassCastException if the stored object is not a String.
     */
    private String lastbymile;
    private String lastbytime;
    private String madano;
    private String mile;
    private String models;
    private String note;
    private String quote;
    /**
     * Still Object in this class, even though OrderRecordBean and YanShouBean use String for a
     * field of the same name.
     */
    private Object sign_status;
    private String sn;
    private String status;
    private String username;
    private String userphone;
    /**
     * Holds any type; whichever type a caller stores is the type a later caller must cast back to.
     */
    private Object checkcar_id;
    /**
     * Start and end values are Object, so nothing here checks that start_date comes before
     * end_date or that either is a date at all.
     */
    private Object start_date;
    private Object end_date;
    private Object reason;
    private String check_templet_key;
    private Object sign_templet_key;
    private String fromorganname;
    private String operationuser_idcard;
    /**
     * Text, not a number; null and non-numeric strings reach callers unchanged, so parsing and its
     * failure handling belong to the reader.
     */
    private String price;
    /**
     * Object-typed like complete_days, so a number and its text form are different values to any
     * equals check a caller makes.
     */
    private Object complete_time;
    private Object complete_days;
    private String organname;
    private String car_pic;
    /**
     * Like price, stored as the given text with no rounding or format applied.
     */
    private String cost;
    /**
     * Wildcard list: elements are read back as Object, and adding elements other than null through
     * this type needs an unchecked cast.
     */
    private List<?> carParamList;
    /**
     * The only list here with a concrete element type, ApplyOrderDTOListBean.
     */
    private List<ApplyOrderDTOListBean> applyOrderDTOList;

    /**
     * Returns the live list, so a caller's changes to it alter this object; null if never set.
     */
    public List<ApplyOrderDTOListBean> getApplyOrderDTOList() {
        return applyOrderDTOList;
    }

    /**
     * Stores the given reference as is, so the caller and this object then share one list.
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

    public String getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(String last_updated) {
        this.last_updated = last_updated;
    }

    /**
     * Returns String directly, so unlike HasShenPi no cast is needed.
     */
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

    /**
     * Returns Object; casting it to String is only valid if a String was set.
     */
    public Object getSign_status() {
        return sign_status;
    }

    public void setSign_status(Object sign_status) {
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

    public Object getSign_templet_key() {
        return sign_templet_key;
    }

    public void setSign_templet_key(Object sign_templet_key) {
        this.sign_templet_key = sign_templet_key;
    }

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
     * Returns Object; a caller needing a count must cast or parse, depending on what was stored.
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

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    /**
     * Returns the stored list reference; elements must be cast by the caller.
     */
    public List<?> getCarParamList() {
        return carParamList;
    }

    /**
     * No element type is enforced, so mixed element types are possible and surface only when a
     * reader casts.
     */
    public void setCarParamList(List<?> carParamList) {
        this.carParamList = carParamList;
    }
}
