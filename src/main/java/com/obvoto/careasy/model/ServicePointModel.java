/*
 * Holds one service point's id, name, address, phone, remark and status and moves it through
 * Parcelable; writeToParcel and ServicePointModel(Parcel) use the same six-field order, and
 * CREATOR calls that constructor, so any field added to one list has to be added to the other at
 * the same position.
 */
package com.obvoto.careasy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicePointModel implements Parcelable{


    public String getPointRemark() {
        return pointRemark;
    }

    public void setPointRemark(String pointRemark) {
        this.pointRemark = pointRemark;
    }

    String pointId;
    String pointName;
    String pointAddress;
    String pointPhone;
    String pointRemark;
    /**
     * pointStatus has no getter or setter, so within this class it only receives a value from the
     * parcel constructor, as the sixth value.
     */
    String pointStatus;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointAddress() {
        return pointAddress;
    }

    public void setPointAddress(String pointAddress) {
        this.pointAddress = pointAddress;
    }

    public String getPointPhone() {
        return pointPhone;
    }

    public void setPointPhone(String pointPhone) {
        this.pointPhone = pointPhone;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    /**
     * Writes all six fields, pointId first and pointStatus last, and ignores flags; null fields
     * are written as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(pointId);
        dest.writeString(pointName);
        dest.writeString(pointAddress);
        dest.writeString(pointPhone);
        dest.writeString(pointRemark);
        dest.writeString(pointStatus);

    }

    /**
     * Leaves every field null.
     */
    public ServicePointModel(){
    }

    public ServicePointModel(Parcel in){
        this.pointId = in.readString();
        this.pointName = in.readString();
        this.pointAddress = in.readString();
        this.pointPhone = in.readString();
        this.pointRemark = in.readString();
        this.pointStatus = in.readString();
    }
    /**
     * Android looks up this static field by name; createFromParcel delegates to the parcel
     * constructor and newArray returns an all-null array of the given size.
     */
    public static final Creator CREATOR = new Creator() {
        public ServicePointModel createFromParcel(Parcel in) {
            return new ServicePointModel(in);
        }
        public ServicePointModel[] newArray(int size) {
            return new ServicePointModel[size];
        }
    };


}
