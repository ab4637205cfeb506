/*
 * Holds the values of an order being edited, mostly as public String fields that also have getters
 * and setters. It implements Serializable so the object can pass through Java serialization as a
 * whole. Apart from the getters, no method reads or changes any field.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * Because most fields are public, code may assign them directly and skip the setters. Both routes
 * write the same field, so a getter returns whichever value was stored last.
 */
public class UpdateOrderBean implements Serializable{
    public String sn;
    public String reason;
    public String renshu;
    public String startusetime;
    public String selectcar;
    public String selectcartype;
    public String selectdriver;
    public String useperson;
    public String usepersonphone;
    public String beizu;
    public String days;
    /**
     * organid has a getter, getOrganId, but no setter, so it is filled only by assigning the
     * public field.
     */
    public String organid;
    /**
     * dept is the only private field and holds a SpinnerModel, while deptId is a separate String.
     * Neither setter touches the other, so the two can disagree unless callers set both.
     */
    private SpinnerModel dept;
    public String deptId;
    public String level;
    public String downplace;
    public String upplace;
    public String scope;
    /**
     * is_pinche and is_zhuanche are separate strings, and nothing in this class ties one to the
     * other.
     */
    public String is_pinche;
    public String is_zhuanche;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getUsepersonphone() {
        return usepersonphone;
    }

    public void setUsepersonphone(String usepersonphone) {
        this.usepersonphone = usepersonphone;
    }

    public SpinnerModel getDept() {
        return dept;
    }

    public void setDept(SpinnerModel dept) {
        this.dept = dept;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
    }

    public String getSelectcar() {
        return selectcar;
    }

    public void setSelectcar(String selectcar) {
        this.selectcar = selectcar;
    }

    public String getSelectcartype() {
        return selectcartype;
    }

    public void setSelectcartype(String selectcartype) {
        this.selectcartype = selectcartype;
    }

    public String getSelectdriver() {
        return selectdriver;
    }

    public void setSelectdriver(String selectdriver) {
        this.selectdriver = selectdriver;
    }

    public String getUseperson() {
        return useperson;
    }

    public void setUseperson(String useperson) {
        this.useperson = useperson;
    }

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDownplace() {
        return downplace;
    }

    public void setDownplace(String downplace) {
        this.downplace = downplace;
    }

    public String getUpplace() {
        return upplace;
    }

    public void setUpplace(String upplace) {
        this.upplace = upplace;
    }

    public String getIs_pinche() {
        return is_pinche;
    }

    public void setIs_pinche(String is_pinche) {
        this.is_pinche = is_pinche;
    }

    public String getIs_zhuanche() {
        return is_zhuanche;
    }

    public void setIs_zhuanche(String is_zhuanche) {
        this.is_zhuanche = is_zhuanche;
    }

    /**
     * The getter's name differs in case from the field organid, and it returns that field
     * unchanged.
     */
    public String getOrganId() {
        return organid;
    }

    /** 申请人 id、附件名和附件地址（用 "|" 分隔），编辑订单时回填。 */
    public String addUserId;
    public String mfilename_str;
    public String mfileurl_str;

    /**
     * These three getters have no setters. The fields are public and are assigned directly.
     */
    public String getAddUserId() { return addUserId; }
    public String getMfilename_str() { return mfilename_str; }
    public String getMfileurl_str() { return mfileurl_str; }
}
