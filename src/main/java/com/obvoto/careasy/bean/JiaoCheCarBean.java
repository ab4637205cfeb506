/*
 * Serializable record of twenty-nine String fields, each with a matching getter and setter pair.
 * Every field is public, so code can also read or assign it directly, and both routes touch the
 * same storage. No setter validates, trims or converts its argument, so null and any text pass
 * straight through. Because the class implements Serializable and every field is a String, an
 * instance can be written out and restored whole through Java object serialization.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 交车车辆信息
 */
public class JiaoCheCarBean implements Serializable {

    /**
     * Every field, including this id, is a String, so any value that holds a number is kept as
     * text and any comparison or arithmetic needs parsing by the caller.
     */
    public String id;
    public String sn;
    public String dept;
    /**
     * Time values here, such as dateCreated, startusetime, paichetime and jiaochetime, are plain
     * strings that are never parsed, so their format is whatever the setter received, and ordering
     * them needs conversion in the caller.
     */
    public String dateCreated;
    public String username;
    public String sijiname;
    public String typename;
    public String scope;
    public String startusetime;
    public String upplace;
    public String downplace;
    public String reason;
    public String paicarno;
    public String carnos;
    public String jiaochetime;
    /**
     * The field and its accessors getIs_read and setIs_read share this underscore spelling, so
     * renaming one without the others splits them apart.
     */
    public String is_read;
    public String days;
    public String level;
    public String areascope;
    public String beizu;
    public String paichetime;
    public String carsign;
    public String useperson;
    public String usepersonphone;
    public String isrun;
    /**
     * Kept separate from carnos and paicarno; each of the three has its own accessors and none is
     * derived from another, so setting one leaves the others unchanged.
     */
    public String selctcarnos;
    public String renshu;
    public String addOrganName;
    public String addUserPhone;

    /**
     * Getters return the stored reference unchanged, so a field never set returns null.
     */
    public String getId() {
        return id;
    }

    /**
     * Setters store the argument as given, with no null check, trimming or format check, so an
     * empty or malformed string is kept as it is.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSijiname() {
        return sijiname;
    }

    public void setSijiname(String sijiname) {
        this.sijiname = sijiname;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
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

    public String getAddOrganName() {
        return addOrganName;
    }

    public void setAddOrganName(String addOrganName) {
        this.addOrganName = addOrganName;
    }

    public String getAddUserPhone() {
        return addUserPhone;
    }

    public void setAddUserPhone(String addUserPhone) {
        this.addUserPhone = addUserPhone;
    }

    public String getSelctcarnos() {
        return selctcarnos;
    }

    public void setSelctcarnos(String selctcarnos) {
        this.selctcarnos = selctcarnos;
    }

    public String getPaicarno() {
        return paicarno;
    }

    public void setPaicarno(String paicarno) {
        this.paicarno = paicarno;
    }

    public String getUsepersonphone() {
        return usepersonphone;
    }

    public void setUsepersonphone(String usepersonphone) {
        this.usepersonphone = usepersonphone;
    }

    public String getIsrun() {
        return isrun;
    }

    public void setIsrun(String isrun) {
        this.isrun = isrun;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAreascope() {
        return areascope;
    }

    public void setAreascope(String areascope) {
        this.areascope = areascope;
    }

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    public String getUseperson() {
        return useperson;
    }

    public void setUseperson(String useperson) {
        this.useperson = useperson;
    }

    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPaichetime() {
        return paichetime;
    }

    public void setPaichetime(String paichetime) {
        this.paichetime = paichetime;
    }

    public String getJiaochetime() {
        return jiaochetime;
    }

    public void setJiaochetime(String jiaochetime) {
        this.jiaochetime = jiaochetime;
    }

    public String getCarnos() {
        return carnos;
    }

    public void setCarnos(String carnos) {
        this.carnos = carnos;
    }

    public String getCarsign() {
        return carsign;
    }

    public void setCarsign(String carsign) {
        this.carsign = carsign;
    }
}
