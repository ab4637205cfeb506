/*
 * Carries one leasing-company record through the Parcelable contract. writeToParcel and
 * LeaCompanyModel(Parcel) move nine String fields in one fixed order, and CREATOR builds objects
 * through that constructor. The private companyType, companyLevel and companyRegion fields and the
 * city, organid, userid, cost and totalCost fields are not parceled and come back null. getId,
 * getCompanyname and getPhone are aliases over companyId, companyName and companyPhone.
 */
package com.obvoto.careasy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaCompanyModel implements Parcelable {
    /**
     * companyId, companyName, companyPhone, companyAddress and companyContact are the first five
     * parcel values, in this order.
     */
    String companyId;
    String companyName;
    String companyPhone;
    String companyAddress;
    String companyContact;

    /**
     * companyType and companyLevel are private and never parceled, and the same holds for
     * companyRegion below.
     */
    private String companyType;
    private String companyLevel;

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }


    private String companyRegion;
    /**
     * companyStatus is written last, after companyRemark, and companyCode is the sixth value, even
     * though these two are declared together here.
     */
    String companyStatus;
    String companyCode;

    /**
     * companyPhone, companyAddress and companyEmail have setters here; companyAddress and
     * companyEmail have no getter, and companyPhone is read back only through getPhone.
     */
    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyContact() {
        return companyContact;
    }

    public void setCompanyContact(String companyContact) {
        this.companyContact = companyContact;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public String getCompanyRemark() {
        return companyRemark;
    }

    public void setCompanyRemark(String companyRemark) {
        this.companyRemark = companyRemark;
    }

    String companyEmail;
    String companyRemark;
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Returns 0 because only Strings are written and no special objects such as file descriptors.
     */
    @Override
    public int describeContents(){
        return 0;
    }

    /**
     * Writes nine Strings: the five contact fields, then companyCode, companyEmail, companyRemark
     * and companyStatus; flags are ignored and null fields are written as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeString(companyPhone);
        dest.writeString(companyAddress);
        dest.writeString(companyContact);
        dest.writeString(companyCode);
        dest.writeString(companyEmail);
        dest.writeString(companyRemark);
        dest.writeString(companyStatus);

    }

    /**
     * Leaves every field null.
     */
    public LeaCompanyModel(){
    }

    /**
     * Reads the nine values in writeToParcel's order; a change to either list has to be mirrored
     * in the other, or later values land in the wrong field.
     */
    public LeaCompanyModel(Parcel in){
        this.companyId = in.readString();
        this.companyName = in.readString();
        this.companyPhone = in.readString();
        this.companyAddress = in.readString();
        this.companyContact = in.readString();
        this.companyCode = in.readString();
        this.companyEmail = in.readString();
        this.companyRemark = in.readString();
        this.companyStatus = in.readString();
    }
    /**
     * Android looks up this static field by name; createFromParcel delegates to the parcel
     * constructor and newArray returns an all-null array of the given size.
     */
    public static final Creator CREATOR = new Creator() {
        public LeaCompanyModel createFromParcel(Parcel in) {
            return new LeaCompanyModel(in);
        }
        public LeaCompanyModel[] newArray(int size) {
            return new LeaCompanyModel[size];
        }
    };

    public String getCompanyStatus() {
        return companyStatus;
    }

    public void setCompanyStatus(String companyStatus) {
        this.companyStatus = companyStatus;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getCompanyLevel() {
        return companyLevel;
    }

    public void setCompanyLevel(String companyLevel) {
        this.companyLevel = companyLevel;
    }

    public String getCompanyRegion() {
        return companyRegion;
    }

    public void setCompanyRegion(String companyRegion) {
        this.companyRegion = companyRegion;
    }

    /** 所在城市、所属机构、用户和费用（列表分组与结算页使用，不随 Parcel 传递）。 */
    String city;
    String organid;
    String userid;
    String cost;
    String totalCost;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getOrganid() { return organid; }
    public void setOrganid(String organid) { this.organid = organid; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getCost() { return cost; }
    public String getTotalCost() { return totalCost; }
    /** 同 companyId / companyName / companyPhone。 */
    public String getId() { return companyId; }
    /**
     * setId replaces companyId, the first parcel value, so an id set here survives a round trip
     * while city, organid, userid and the cost fields do not.
     */
    public void setId(String id) { this.companyId = id; }
    public String getCompanyname() { return companyName; }
    public void setCompanyname(String name) { this.companyName = name; }
    public String getPhone() { return companyPhone; }
    public void setPhone(String phone) { this.companyPhone = phone; }
}
