/*
 * Carries one vehicle-use application as a flat set of strings: applicant details, planned and
 * actual times, the assigned car and driver, the route and the fees. Every field is public and
 * also has a getter and setter on the same field, so a change made through either path is seen by
 * the other. Implementing Serializable lets a whole order be written and read as one object, and
 * because every field is a String, all of them serialize.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 用车审核等实体类
 */
public class CheckOrderBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape. Adding,
     * removing or retyping a field changes that value, and bytes written under the earlier shape
     * then fail to deserialize.
     */
    public String endusertime;//实际回车时间
    public String jiguan;//凭证机关
    /**
     * Free text. Nothing here limits status to a fixed set of values, so comparisons depend on the
     * exact strings that callers use.
     */
    public String status;//状态
    public String sn;//车辆管理员电话
    public String carsign;
    public String jiaochetime;//交车时间
    public String selectdriver;//派驾人员
    public String paicheorganname;//派车机构
    public String useperson;//用车人
    public String usepersonphone;//用车人电话
    /**
     * Kept as text, so "3" and "03" are different values unless the caller normalises them.
     */
    public String renshu;//乘车人数
    /**
     * A yes/no value held as a String rather than a boolean. When unset it reads null, not false,
     * so checks must handle null.
     */
    public String isconfirm;//用车确认
    /**
     * carnos and selectcar are separate fields, and setting one leaves the other unchanged. Code
     * must keep in step whichever of the two it reads.
     */
    public String carnos;//车牌号
    public String carId;//车ID
    public String organId;//机构ID
    /**
     * Separate from diaoduPhone and usepersonphone. Each phone field is set on its own.
     */
    public String phone;//调度电话
    /**
     * Times in this class are plain strings, and no format is enforced here. Sorting them as
     * strings works only if every writer uses one zero-padded layout; otherwise "10" sorts before
     * "2".
     */
    public String dateCreated;//申请时间
    /**
     * Distinct from starttime below. Each has its own accessors, and neither is filled from the
     * other.
     */
    public String startusetime;//开始用车时间
    public String scope;//用车范围
    /**
     * Mileage kept as text. Parse it before any arithmetic, and expect null when it is unset.
     */
    public String totalmile;//使用里程
    public String starttime;//计划开始时间
    /**
     * Independent of endusertime at the top of the class. Nothing here checks either one against
     * the other or against starttime.
     */
    public String endtime;//计划回车时间
    /**
     * Separate from driver and driverId further down. No code here ties a name to an id.
     */
    public String drivers;//调度司机即实际用车司机
    /**
     * startpoint/endpoint and upplace/downplace are independent pairs. Which pair holds the route
     * depends on what the caller filled in.
     */
    public String startpoint;//出发点
    public String endpoint;//目的地
    /**
     * A flag held as text. getIs_budan keeps the underscore, so bean introspection names the
     * property is_budan, which matches the field.
     */
    public String is_budan;//是否需要补单
    public String diaoduName;//调度管理员姓名
    public String diaoduPhone;//调度管理员联系方式

    public String id;
    public String reason;
    public String cartype;//car type
    public String username;//申请人的名字
    public String selectcartype;
    public String senddriver;
    /**
     * A day count kept as text. It is not derived from starttime and endtime.
     */
    public String days;//用车天数
    public String level;//用车级别
    public String applyCars;
    public String organname;//所属机构名称
    public String addUserId;
    public String zhifa_apply_organId;
    public String areaid;//所属区域
    public String jiaocheshenqingtime;//提交审核时间
    public String selectcar;//车牌号
    public String driver;//司机名字
    public String driverId;
    public String beizu;
    public String paichetime;//派车时间
    /**
     * An extra fee kept as text. totalcost is not computed from it in this class.
     */
    public String otherfee;//其他费用

    /**
     * Set only by callers. Adding otherfee "50" to a base of "300" gives "350" only if the caller
     * computes that and calls setTotalcost.
     */
    public String totalcost;//费用
    public String law;

    /**
     * Like is_budan, a flag kept as a String that reads null until it is set.
     */
    public String is_zhuanche;//是否专车

    //标准车带的参数
    public String upplace;//出发地
    public String downplace;//目的地

    /**
     * Accessors sit between field declarations here. Java resolves fields across the whole class,
     * so their order in the source has no effect.
     */
    public String getLaw() {
        return law;
    }

    public void setLaw(String law) {
        this.law = law;
    }

    public String zw;
    public String dept;
    public String areascope;

    public String getZw() {
        return zw;
    }

    public void setZw(String zw) {
        this.zw = zw;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getAreascope() {
        return areascope;
    }

    public void setAreascope(String areascope) {
        this.areascope = areascope;
    }


    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDrivers() {
        return drivers;
    }

    public void setDrivers(String drivers) {
        this.drivers = drivers;
    }

    public String getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(String startpoint) {
        this.startpoint = startpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getIs_budan() {
        return is_budan;
    }

    public void setIs_budan(String is_budan) {
        this.is_budan = is_budan;
    }

    public String getDiaoduName() {
        return diaoduName;
    }

    public void setDiaoduName(String diaoduName) {
        this.diaoduName = diaoduName;
    }

    public String getDiaoduPhone() {
        return diaoduPhone;
    }

    public void setDiaoduPhone(String diaoduPhone) {
        this.diaoduPhone = diaoduPhone;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSelectcartype() {
        return selectcartype;
    }

    public void setSelectcartype(String selectcartype) {
        this.selectcartype = selectcartype;
    }

    public String getSenddriver() {
        return senddriver;
    }

    public void setSenddriver(String senddriver) {
        this.senddriver = senddriver;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getApplyCars() {
        return applyCars;
    }

    public void setApplyCars(String applyCars) {
        this.applyCars = applyCars;
    }

    public String getOrganname() {
        return organname;
    }

    public void setOrganname(String organname) {
        this.organname = organname;
    }

    public String getAddUserId() {
        return addUserId;
    }

    public void setAddUserId(String addUserId) {
        this.addUserId = addUserId;
    }

    /**
     * The method name keeps the underscored field name, so reflection-based mapping sees a
     * property called zhifa_apply_organId.
     */
    public String getZhifa_apply_organId() {
        return zhifa_apply_organId;
    }

    public void setZhifa_apply_organId(String zhifa_apply_organId) {
        this.zhifa_apply_organId = zhifa_apply_organId;
    }

    public String getJiaocheshenqingtime() {
        return jiaocheshenqingtime;
    }

    public void setJiaocheshenqingtime(String jiaocheshenqingtime) {
        this.jiaocheshenqingtime = jiaocheshenqingtime;
    }

    public String getCarnos() {
        return carnos;
    }

    public void setCarnos(String carnos) {
        this.carnos = carnos;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCarsign() {
        return carsign;
    }

    public void setCarsign(String carsign) {
        this.carsign = carsign;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJiguan() {
        return jiguan;
    }

    public void setJiguan(String jiguan) {
        this.jiguan = jiguan;
    }

    public String getJiaochetime() {
        return jiaochetime;
    }

    public void setJiaochetime(String jiaochetime) {
        this.jiaochetime = jiaochetime;
    }

    public String getSelectdriver() {
        return selectdriver;
    }

    public void setSelectdriver(String selectdriver) {
        this.selectdriver = selectdriver;
    }

    public String getPaicheorganname() {
        return paicheorganname;
    }

    public void setPaicheorganname(String paicheorganname) {
        this.paicheorganname = paicheorganname;
    }

    public String getUseperson() {
        return useperson;
    }

    public void setUseperson(String useperson) {
        this.useperson = useperson;
    }

    public String getUsepersonphone() {
        return usepersonphone;
    }

    public void setUsepersonphone(String usepersonphone) {
        this.usepersonphone = usepersonphone;
    }

    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public String getIsconfirm() {
        return isconfirm;
    }

    public void setIsconfirm(String isconfirm) {
        this.isconfirm = isconfirm;
    }

    public String getPjstatus() {
        return pjstatus;
    }

    public void setPjstatus(String pjstatus) {
        this.pjstatus = pjstatus;
    }

    public String getDiaoducontract() {
        return diaoducontract;
    }

    public void setDiaoducontract(String diaoducontract) {
        this.diaoducontract = diaoducontract;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getIs_zhuanche() {
        return is_zhuanche;
    }

    public void setIs_zhuanche(String is_zhuanche) {
        this.is_zhuanche = is_zhuanche;
    }

    public String getUpplace() {
        return upplace;
    }

    public void setUpplace(String upplace) {
        this.upplace = upplace;
    }

    public String getDownplace() {
        return downplace;
    }

    public void setDownplace(String downplace) {
        this.downplace = downplace;
    }

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
    }

    /**
     * Reads is_pinche, which is declared at the end of the class. It returns null until the field
     * is set.
     */
    public String getIs_pinche() {
        return is_pinche;
    }

    public void setIs_pinche(String is_pinche) {
        this.is_pinche = is_pinche;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getSelectcar() {
        return selectcar;
    }

    public void setSelectcar(String selectcar) {
        this.selectcar = selectcar;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    public String getPaichetime() {
        return paichetime;
    }

    public void setPaichetime(String paichetime) {
        this.paichetime = paichetime;
    }

    public String getOtherfee() {
        return otherfee;
    }

    public void setOtherfee(String otherfee) {
        this.otherfee = otherfee;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getEndusertime() {
        return endusertime;
    }

    public void setEndusertime(String endusertime) {
        this.endusertime = endusertime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Declared after its accessors. Like the other flags, it is text and reads null until it is
     * set.
     */
    public String is_pinche;//是否拼车

    /**
     * Unconstrained text with its own accessors, kept separate from status.
     */
    public String pjstatus;
    /**
     * Accessed through getDiaoducontract and setDiaoducontract, which are declared earlier in the
     * class.
     */
    public String diaoducontract;//调度回单单号
}
