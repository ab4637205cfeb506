/*
 * Holds one vehicle-service record as plain String fields with getters and setters, and carries it
 * between Android components through the Parcelable contract. writeToParcel and the
 * CarInfor(Parcel) constructor walk the same 62 package-private fields in the same fixed order,
 * and the static CREATOR builds objects through that constructor. The two lists must stay aligned:
 * adding, removing or reordering a value in one but not the other shifts every later string into
 * the wrong field. The private fields are in neither list and come back null after a round trip.
 * Several accessors are named differently from the field they read or write.
 */
package com.obvoto.careasy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用车服务 相关的实体
 */
public class CarInfor implements Parcelable {
    /**
     * brand, model, color and engineNumber are private and not written to the parcel, so a copy
     * rebuilt by CREATOR has them null even if they were set before sending.
     */
    private String brand;
    private String model;
    private String color;
    private String engineNumber;

    /**
     * Package-private like most fields here; driverName and driverPhone travel as parcel values 33
     * and 34.
     */
    String driverName;
    String driverPhone;

    /**
     * departmentText is reached only through getDepartmentName and setDepartmentName, and is
     * parceled as value 35, just before remarkText.
     */
    String remarkText;
    String departmentText;

    /**
     * Leaves every field null; callers fill the object through the setters or get one from
     * CREATOR.
     */
    public CarInfor(){
    }

    /**
     * Sets only carCodeParam and carId, in that argument order, and leaves everything else null;
     * for example new CarInfor("A1", "7") gives getCarCodeParam() "A1" and getCarId() "7".
     */
    public CarInfor(String carCodeParam, String  carId){
        this.carCodeParam = carCodeParam;
        this.carId = carId;
    }

    /**
     * remark, remarkText and carRemark are three separate fields with their own accessors; remark
     * and remarkText are parceled, as values 37 and 36, while carRemark is not.
     */
    String remark;

    /**
     * The trip, approval and rental fields from ownerName through carImage are parceled straight
     * after remark, in declaration order, except that carAmount is inserted between usageTime and
     * contactPerson.
     */
    String ownerName;
    String tripPurpose;
    String startPlace;
    String endPlace;
    String startTime;
    String endTime;
    String applyTime;
    String approveTime;
    String approveStatus;
    /**
     * approveRemark has no getter or setter, so within this class it only receives a value from
     * the parcel constructor.
     */
    String approveRemark;
    String usageType;
    String usageTime;
    String contactPerson;
    String contactPhone;
    String plateNumber;
    String photoUrl;
    String cancelReason;
    String pickupAddress;
    String returnAddress;

    String gpsDevice;
    String mileageLimit;
    String rentalPrice;
    String carPhoto;
    String carImage;


    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    public String getCarPhoto() {
        return carPhoto;
    }

    public void setCarPhoto(String carPhoto) {
        this.carPhoto = carPhoto;
    }

    public String getMileageLimit() {
        return mileageLimit;
    }

    public String getRentalPrice() {
        return rentalPrice;
    }

    public void setRentalPrice(String rentalPrice) {
        this.rentalPrice = rentalPrice;
    }

    public void setMileageLimit(String mileageLimit) {
        this.mileageLimit = mileageLimit;
    }

    public String getGpsDevice() {
        return gpsDevice;
    }

    public void setGpsDevice(String gpsDevice) {
        this.gpsDevice = gpsDevice;
    }

    public String getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(String returnAddress) {
        this.returnAddress = returnAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPassengerCount() {
        return contactPerson;
    }

    public void setPassengerCount(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(String usageTime) {
        this.usageTime = usageTime;
    }

    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getTripPurpose() {
        return tripPurpose;
    }

    public void setTripPurpose(String tripPurpose) {
        this.tripPurpose = tripPurpose;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    // 车牌号
    public String getCarNo() {
        // Reads the same plateNumber field as getPlateNumber, so the two names cannot disagree;
        // carPlate is a different field with its own accessors.
        return plateNumber;
    }

    // 车辆类型（名称为空时显示）
    public String getCarTypeValue() {
        // Reads carCodeValue, which is written through setCarCodeValue and has no getter under its
        // own name; it is parcel value 15.
        return carCodeValue;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public String getRemarkText() {
        return remarkText;
    }

    public void setRemarkText(String remarkText) {
        this.remarkText = remarkText;
    }

    public String getDepartmentName() {
        return departmentText;
    }

    public void setDepartmentName(String departmentText) {
        this.departmentText = departmentText;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }
    /**
     * Parcel values 25 to 32 hold these seven plus carName, in the order seatCount, fuelType,
     * carStatus, purchaseDate, insuranceDate, carName, inspectionDate, mileage; that is not the
     * declaration order, so follow writeToParcel rather than this list when editing.
     */
    String seatCount;
    String fuelType;
    String carStatus;
    String purchaseDate;
    String mileage;
    String insuranceDate;
    String inspectionDate;

    public String getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(String seatCount) {
        this.seatCount = seatCount;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getInsuranceDate() {
        return insuranceDate;
    }

    public void setInsuranceDate(String insuranceDate) {
        this.insuranceDate = insuranceDate;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    /**
     * carName is parcel value 30 and carCodeValue value 15, so these neighbours in the source sit
     * far apart in the parcel.
     */
    String carName;
    String carCodeValue;

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setCarCodeValue(String carCodeValue) {
        this.carCodeValue = carCodeValue;
    }

    /**
     * carNameParam and carCodeParam are the first two parcel values and carCode is value 21;
     * carNameParam is accessed through getCarNameText and setCarNameText, and carCodeParam through
     * getCarCodeParam and setCarCodeText, not through accessors named after the fields.
     */
    String carCode;
    String carNameParam;
    String carCodeParam;

    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    public String getCarNameText() {
        return carNameParam;
    }

    public void setCarNameText(String carNameParam) {
        this.carNameParam = carNameParam;
    }

    public String getCarCodeParam() {
        return carCodeParam;
    }

    public void setCarCodeText(String carCodeParam) {
        this.carCodeParam = carCodeParam;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    /**
     * carId, carTypeName, carTypeCode, carPlate and carOwner are parcel values 3 to 7, in
     * declaration order.
     */
    String carId;
    String carTypeName;
    String carTypeCode;
    String carPlate;
    String carOwner;

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCarTypeCode() {
        return carTypeCode;
    }

    public void setCarTypeCode(String carTypeCode) {
        this.carTypeCode = carTypeCode;
    }

    public String getCarPlate() {
        return carPlate;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public void setCarOwner(String carOwner) {
        this.carOwner = carOwner;
    }

    public String getCarGroup() {
        return carGroup;
    }

    public void setCarGroup(String carGroup) {
        this.carGroup = carGroup;
    }

    public String getCarSeries() {
        return carSeries;
    }

    public void setCarSeries(String carSeries) {
        this.carSeries = carSeries;
    }

    public String getCarYear() {
        return carYear;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public String getCarColorText() {
        return carColorText;
    }

    public void setCarColorText(String carColorText) {
        this.carColorText = carColorText;
    }

    public String getCarEngine() {
        return carEngine;
    }

    public void setCarEngine(String carEngine) {
        this.carEngine = carEngine;
    }

    public String getCarChassis() {
        return carChassis;
    }

    public void setCarChassis(String carChassis) {
        this.carChassis = carChassis;
    }

    /**
     * Parcel values 8 to 13, in declaration order, written straight after carOwner and before
     * extraValue.
     */
    String carGroup;
    String carSeries;
    String carYear;
    String carColorText;
    String carEngine;
    String carChassis;



    /**
     * Returns 0 because the parcel holds only Strings and no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents(){
        return 0;
    }

    /**
     * Writes 62 Strings, one per package-private field, and ignores flags; the parcel constructor
     * reads them back in the same sequence. Parcel accepts null strings and returns them as null,
     * so unset fields need no default before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(carNameParam);
        dest.writeString(carCodeParam);
        dest.writeString(carId);
        dest.writeString(carTypeName);
        dest.writeString(carTypeCode);
        dest.writeString(carPlate);
        dest.writeString(carOwner);
        dest.writeString(carGroup);
        dest.writeString(carSeries);
        dest.writeString(carYear);
        dest.writeString(carColorText);
        dest.writeString(carEngine);
        dest.writeString(carChassis);
        // extraValue is value 14, ahead of carCodeValue and the other extra fields, and the
        // constructor reads it at the same position.
        dest.writeString(extraValue);
        dest.writeString(carCodeValue);
        dest.writeString(extraInfo);
        dest.writeString(extraNote);
        dest.writeString(extraCode);
        dest.writeString(extraName);
        dest.writeString(extraType);
        dest.writeString(carCode);
        dest.writeString(extraTime);
        dest.writeString(extraStatus);
        dest.writeString(extraLabel);
        dest.writeString(seatCount);
        dest.writeString(fuelType);
        dest.writeString(carStatus);
        dest.writeString(purchaseDate);
        dest.writeString(insuranceDate);
        dest.writeString(carName);
        dest.writeString(inspectionDate);
        dest.writeString(mileage);
        dest.writeString(driverName);
        dest.writeString(driverPhone);
        dest.writeString(departmentText);
        dest.writeString(remarkText);
        dest.writeString(remark);
        dest.writeString(ownerName);
        dest.writeString(tripPurpose);
        dest.writeString(startPlace);
        dest.writeString(endPlace);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(applyTime);
        dest.writeString(approveTime);
        dest.writeString(approveStatus);
        dest.writeString(approveRemark);
        dest.writeString(usageType);
        dest.writeString(usageTime);
        // carAmount is written between usageTime and contactPerson here and in the reader,
        // although it is declared near the end of the class.
        dest.writeString(carAmount);
        dest.writeString(contactPerson);
        dest.writeString(contactPhone);
        dest.writeString(plateNumber);
        dest.writeString(photoUrl);
        dest.writeString(cancelReason);
        dest.writeString(pickupAddress);
        dest.writeString(returnAddress);
        dest.writeString(gpsDevice);
        dest.writeString(mileageLimit);
        dest.writeString(rentalPrice);
        dest.writeString(carPhoto);
        dest.writeString(carImage);
    }
    public String getCarAmount() {
        return carAmount;
    }

    public void setCarAmount(String carAmount) {
        this.carAmount = carAmount;
    }

    /**
     * carRemark, carStamp, carSign, carTag and carMark are private and left out of the parcel, so
     * values set through these accessors are lost when the object passes through CREATOR.
     */
    public String getCarRemark() {
        return carRemark;
    }

    public void setCarRemark(String carRemark) {
        this.carRemark = carRemark;
    }

    public String getCarStamp() {
        return carStamp;
    }

    public void setCarStamp(String carStamp) {
        this.carStamp = carStamp;
    }

    public String getCarSign() {
        return carSign;
    }

    public void setCarSign(String carSign) {
        this.carSign = carSign;
    }

    public String getCarTag() {
        return carTag;
    }

    public void setCarTag(String carTag) {
        this.carTag = carTag;
    }

    public String getCarMark() {
        return carMark;
    }

    public void setCarMark(String carMark) {
        this.carMark = carMark;
    }

    /**
     * Of the nine extra fields only extraValue has accessors, so the others are filled only from a
     * parcel; they occupy values 14, 16 to 20 and 22 to 24, with carCodeValue at 15 and carCode at
     * 21 interleaved.
     */
    String extraInfo;

    String extraNote;
    String extraCode;
    String extraName;
    String extraType;

    String extraTime;
    String extraStatus;
    String extraLabel;
    String extraValue;

    /**
     * Reads values back in exactly the order writeToParcel wrote them. Parcel stores no field
     * names, so each readString takes the next value in sequence; a mismatch would shift strings
     * into neighbouring fields instead of raising an error. Private fields are not read and stay
     * null.
     */
    public CarInfor(Parcel in){
        carNameParam = in.readString();
        carCodeParam = in.readString();
        carId = in.readString();
        carTypeName = in.readString();
        carTypeCode = in.readString();
        carPlate = in.readString();
        carOwner = in.readString();
        carGroup = in.readString();
        carSeries = in.readString();
        carYear = in.readString();
        carColorText = in.readString();
        carEngine = in.readString();
        carChassis = in.readString();
        extraValue = in.readString();
        carCodeValue = in.readString();
        extraInfo = in.readString();
        extraNote = in.readString();
        extraCode = in.readString();
        extraName = in.readString();
        extraType = in.readString();
        carCode = in.readString();
        extraTime = in.readString();
        extraStatus = in.readString();
        extraLabel = in.readString();
        this.seatCount = in.readString();
        this.fuelType = in.readString();
        this.carStatus = in.readString();
        this.purchaseDate = in.readString();
        this.insuranceDate = in.readString();
        this.carName = in.readString();
        this.inspectionDate = in.readString();
        this.mileage = in.readString();
        this.driverName = in.readString();
        this.driverPhone = in.readString();
        this.departmentText = in.readString();
        this.remarkText = in.readString();
        this.remark = in.readString();

        this.ownerName=in.readString();
        this.tripPurpose=in.readString();
        this.startPlace=in.readString();
        this.endPlace=in.readString();
        this.startTime=in.readString();
        this.endTime=in.readString();
        this.applyTime=in.readString();
        this.approveTime=in.readString();
        this.approveStatus=in.readString();
        this.approveRemark=in.readString();
        this.usageType=in.readString();
        this.usageTime=in.readString();
        this.carAmount=in.readString();
        this.contactPerson=in.readString();
        this.contactPhone=in.readString();
        this.plateNumber=in.readString();
        this.photoUrl=in.readString();
        this.cancelReason=in.readString();
        this.pickupAddress=in.readString();
        this.returnAddress=in.readString();
        this.gpsDevice=in.readString();
        this.mileageLimit=in.readString();
        this.rentalPrice=in.readString();
        this.carPhoto=in.readString();
        this.carImage=in.readString();
    }
    /**
     * Android finds this static field by name to rebuild CarInfor objects; createFromParcel
     * delegates to the parcel constructor, and newArray returns an array of the requested size
     * whose slots are all null.
     */
    public static final Creator CREATOR = new Creator() {
        public CarInfor createFromParcel(Parcel in) {
            return new CarInfor(in);
        }
        public CarInfor[] newArray(int size) {
            return new CarInfor[size];
        }
    };


    /**
     * carAmount is package-private and parceled as value 50, unlike the five private fields
     * declared after it.
     */
    String carAmount;
    private String carRemark;
    private String carStamp;
    private String carSign;
    private String carTag;
    private String carMark;

    /**
     * getExtraValue and setExtraValue are the only accessors for the extra group, and they read
     * and write parcel value 14.
     */
    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }
}
