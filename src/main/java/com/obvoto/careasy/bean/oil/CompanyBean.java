/*
 * Plain data holder for one oil-card company record: its name, area, creation date, a logical
 * delete marker, a service index and the ids of the organisation and user that added it. Every
 * field is a String with a matching getter and setter and no checks, so any value, null included,
 * is stored as given. Numeric-looking values such as ids or dates reach callers as text and must
 * be parsed there.
 */
package com.obvoto.careasy.bean.oil;

/**
 * 油卡公司
 */
public class CompanyBean {

    /**
     * Each adder has both an id and an idcard field; they are separate values and nothing here
     * keeps them in step.
     */
    private String add_organ_id;
    private String add_organ_idcard;
    private String add_user_id;
    private String add_user_idcard;
    private String companyname;
    private String areaid;
    private String date_created;
    /**
     * Kept as text with no meaning assigned in this class; callers decide which values mark the
     * record as deleted.
     */
    private String logicdelete;
    /**
     * OilMessageBean holds a String field with the same name.
     */
    private String oil_company_id;
    private String service_index;

    public String getService_index() {
        return service_index;
    }

    public void setService_index(String service_index) {
        this.service_index = service_index;
    }

    public String getAdd_user_idcard() {
        return add_user_idcard;
    }

    public void setAdd_user_idcard(String add_user_idcard) {
        this.add_user_idcard = add_user_idcard;
    }

    public String getAdd_user_id() {
        return add_user_id;
    }

    public void setAdd_user_id(String add_user_id) {
        this.add_user_id = add_user_id;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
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

    public String getOil_company_id() {
        return oil_company_id;
    }

    public void setOil_company_id(String oil_company_id) {
        this.oil_company_id = oil_company_id;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getAdd_organ_idcard() {
        return add_organ_idcard;
    }

    public void setAdd_organ_idcard(String add_organ_idcard) {
        this.add_organ_idcard = add_organ_idcard;
    }

    public String getAdd_organ_id() {
        return add_organ_id;
    }

    public void setAdd_organ_id(String add_organ_id) {
        this.add_organ_id = add_organ_id;
    }
}
