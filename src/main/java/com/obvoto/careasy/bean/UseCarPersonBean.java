/*
 * Holds one person record as twelve String fields plus a selected flag, and implements Parcelable
 * so it can travel in an Intent or Bundle. writeToParcel writes the twelve strings in a fixed
 * sequence and CREATOR's readBean reads them back in the same sequence into a new instance; the
 * selected flag is not written, so it always comes back false after a round trip.
 */
package com.obvoto.careasy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用车人实体类
 */
public class UseCarPersonBean implements Parcelable {
    /**
     * The twelve strings from image to ownType make up the parcelled state; a new field only
     * survives parcelling if added to both writeToParcel and readBean at the same position.
     */
    private String image;
    private String ownPeopleId;
    private String ownUserId;
    private String dateCreated;
    private String lastUpdated;
    private String userId;
    private String userRealName;
    /**
     * userDeptName and deptName are separate fields, both parcelled; setting one leaves the other
     * untouched.
     */
    private String userDeptName;
    private String userPhone;
    private String userDuty;
    private String deptName;
    private String ownType;

    /**
     * Kept only in memory; after createFromParcel it is false even if it was true on the sent
     * object.
     */
    private boolean selected = false;

    public String getUserDeptName() {
        return userDeptName;
    }

    public void setUserDeptName(String userDeptName) {
        this.userDeptName = userDeptName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getOwnType() {
        return ownType;
    }

    public void setOwnType(String ownType) {
        this.ownType = ownType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOwnPeopleId() {
        return ownPeopleId;
    }

    public void setOwnPeopleId(String ownPeopleId) {
        this.ownPeopleId = ownPeopleId;
    }

    public String getOwnUserId() {
        return ownUserId;
    }

    public void setOwnUserId(String ownUserId) {
        this.ownUserId = ownUserId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserDuty() {
        return userDuty;
    }

    public void setUserDuty(String userDuty) {
        this.userDuty = userDuty;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors; only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it, so unset fields round-trip as
        // null.
        dest.writeString(this.image);
        dest.writeString(this.ownPeopleId);
        dest.writeString(this.ownUserId);
        dest.writeString(this.dateCreated);
        dest.writeString(this.lastUpdated);
        dest.writeString(this.userId);
        dest.writeString(this.userRealName);
        dest.writeString(this.userDeptName);
        dest.writeString(this.userPhone);
        dest.writeString(this.userDuty);
        dest.writeString(this.deptName);
        dest.writeString(this.ownType);
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild instances, so
     * it must keep that name and modifiers.
     */
    public static final Parcelable.Creator<UseCarPersonBean> CREATOR
            = new Parcelable.Creator<UseCarPersonBean>() {

        @Override
        public UseCarPersonBean createFromParcel(Parcel in) {
            return readBean(in);
        }

        @Override
        public UseCarPersonBean[] newArray(int size) {
            // The returned array has size slots, all null until filled by the caller.
            return newBeanArray(size);
        }

        // Field order must match writeToParcel
        public UseCarPersonBean readBean(Parcel in) {
            // Fields are assigned directly, which the nested anonymous class may do even though
            // they are private; selected keeps its false initializer.
            UseCarPersonBean useCarPerson =new UseCarPersonBean();
            useCarPerson.image= in.readString();
            useCarPerson.ownPeopleId= in.readString();
            useCarPerson.ownUserId= in.readString();
            useCarPerson.dateCreated= in.readString();
            useCarPerson.lastUpdated= in.readString();
            useCarPerson.userId= in.readString();
            useCarPerson.userRealName= in.readString();
            useCarPerson.userDeptName= in.readString();
            useCarPerson.userPhone= in.readString();
            useCarPerson.userDuty= in.readString();
            useCarPerson.deptName= in.readString();
            useCarPerson.ownType= in.readString();

            return useCarPerson;
        }

        public UseCarPersonBean[] newBeanArray(int size) {
            return new UseCarPersonBean[size];
        }

    };
}
