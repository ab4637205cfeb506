/*
 * Carries one driver record between Android components through Parcelable. writeToParcel and
 * DriverModel(Parcel) handle seven fields, driverId through driverAddress, in one shared order,
 * and CREATOR calls that constructor. img, organid, userid and info are outside the parcel and
 * come back null. Several alias accessors share the driverId, driverName, driverPhone and info
 * fields, so a value set under one name is visible under the others.
 */
package com.obvoto.careasy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverModel implements Parcelable {
    /**
     * Leaves every field null.
     */
    public DriverModel() {
    }

    /**
     * Stores the driveId argument in driverId and sets driverName; the other fields stay null.
     */
    public DriverModel(String driveId, String driverName) {
        this.driverId = driveId;
        this.driverName = driverName;
    }

    public String getDriverAddress() {
        return driverAddress;
    }

    public void setDriverAddress(String driverAddress) {
        this.driverAddress = driverAddress;
    }

    public String getDriverLicense() {
        return driverLicense;
    }

    public void setDriverLicense(String driverLicense) {
        this.driverLicense = driverLicense;
    }

    String driverAddress;
    String driverLicense;

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    String driverPhone;
    String driverStatus;
    /**
     * driverRemark has a setter but no getter here, yet it is still parceled as the fifth value.
     */
    String driverRemark;

    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }

    public void setDriverRemark(String driverRemark) {
        this.driverRemark = driverRemark;
    }

    String driverId;
    String driverName;

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /** 司机头像地址（选司机页面使用，不随 Parcel 传递） */
    String img;

    /**
     * getId and setId read and overwrite driverId, the same field as getDriverId and setDriverId,
     * so the id set by either pair is the first parcel value.
     */
    public String getId() {
        return driverId;
    }

    public void setId(String id) {
        this.driverId = id;
    }

    public String getName() {
        return driverName;
    }

    public void setName(String name) {
        this.driverName = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven Strings in the order driverId, driverName, driverPhone, driverStatus,
     * driverRemark, driverLicense, driverAddress; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driverId);
        dest.writeString(driverName);
        dest.writeString(driverPhone);
        dest.writeString(driverStatus);
        dest.writeString(driverRemark);
        dest.writeString(driverLicense);
        dest.writeString(driverAddress);
    }
    /**
     * Reads back in writeToParcel's order, so each readString lands in the field written at the
     * same position; a null that was written comes back null.
     */
    public DriverModel(Parcel in) {
        driverId = in.readString();
        driverName = in.readString();
        driverPhone = in.readString();
        driverStatus = in.readString();
        driverRemark = in.readString();
        driverLicense = in.readString();
        driverAddress = in.readString();
    }

    /**
     * Android looks up this static field by name; createFromParcel delegates to the parcel
     * constructor and newArray returns an all-null array of the given size.
     */
    public static final Creator CREATOR = new Creator() {
        public DriverModel createFromParcel(Parcel in) {
            return new DriverModel(in);
        }

        public DriverModel[] newArray(int size) {
            return new DriverModel[size];
        }
    };

    /** 所属单位、对应的用户 id 和附加信息（选司机、拼接提交串时使用，不随 Parcel 传递）。 */
    String organid;
    String userid;
    String info;

    public String getOrganid() { return organid; }
    public void setOrganid(String organid) { this.organid = organid; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    /**
     * Same info field as getInfo and setInfo, so setting one pair changes what the other returns.
     */
    public String getDriverInfo() { return info; }
    public void setDriverInfo(String info) { this.info = info; }
    /** 同 driverName / driverPhone。 */
    public String getDrivername() { return driverName; }
    public String getRealname() { return driverName; }
    /**
     * getPhone, setPhone, getMobile and setMobile all touch driverPhone, which is the third parcel
     * value, while info set through either accessor pair above is dropped by a parcel round trip.
     */
    public String getPhone() { return driverPhone; }
    public void setPhone(String phone) { this.driverPhone = phone; }
    public String getMobile() { return driverPhone; }
    public void setMobile(String phone) { this.driverPhone = phone; }
}
