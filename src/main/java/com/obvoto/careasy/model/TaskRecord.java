/*
 * An immutable row built from fifteen strings in one constructor. Only nine fields have getters,
 * so carId, driverId, carLevel, feeId, feeTypeId and mileFee are stored but cannot be read back
 * from outside.
 */
package com.obvoto.careasy.model;

/**
 * 待派车列表中的一条记录（车辆、司机、计价类别、出车公里、价格与折扣）
 */
public class TaskRecord {
    private String carNo;
    private String carTypeName;
    private String driverName;
    private String carId;
    private String driverId;
    private String carLevel;
    private String feeId;
    private String feeType;
    private String feeTypeId;
    private String price;
    private String canMile;
    private String dayFee;
    private String outMileFee;
    private String mileFee;
    private String discount;

    /**
     * All arguments are strings, so swapping neighbours such as dayFee and outMileFee still
     * compiles. The parameter order matches the field order. Values are stored as given, with no
     * null or number checks.
     */
    public TaskRecord(String carNo, String carTypeName, String driverName, String carId, String driverId,
            String carLevel, String feeId, String feeType, String feeTypeId, String price, String canMile,
            String dayFee, String outMileFee, String mileFee, String discount) {
        this.carNo = carNo;
        this.carTypeName = carTypeName;
        this.driverName = driverName;
        this.carId = carId;
        this.driverId = driverId;
        this.carLevel = carLevel;
        this.feeId = feeId;
        this.feeType = feeType;
        this.feeTypeId = feeTypeId;
        this.price = price;
        this.canMile = canMile;
        this.dayFee = dayFee;
        this.outMileFee = outMileFee;
        this.mileFee = mileFee;
        this.discount = discount;
    }

    public String getCarNo() { return carNo; }
    public String getCarTypeName() { return carTypeName; }
    public String getDriverName() { return driverName; }
    public String getFeeType() { return feeType; }
    public String getPrice() { return price; }
    public String getCanMile() { return canMile; }
    public String getDayFee() { return dayFee; }
    public String getOutMileFee() { return outMileFee; }
    public String getDiscount() { return discount; }
}
