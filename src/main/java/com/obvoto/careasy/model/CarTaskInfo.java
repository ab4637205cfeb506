/*
 * A read-only view of one dispatched car. Its fields keep snake_case names, while the getters use
 * camelCase names that match TaskRecord. Several getters rename fields: getFeeId returns
 * cartypeid, getPrice returns startwatch, getFeeTypeId returns billtype and getFeeType returns
 * billtypename. There are no setters or constructor arguments, so fields stay null unless set
 * reflectively.
 */
package com.obvoto.careasy.model;

/**
 * 订单已派出的一辆车（申请详情的 list 中一项）：车辆、司机、计费车型、计价类别、价格、出车公里与折扣
 */
public class CarTaskInfo {
    private String car_id;
    private String carno;
    private String cartype;
    private String cartypeid;
    private String driver_id;
    private String driver_name;
    private String canmile;
    private String dayfee;
    private String outmilefee;
    private String startwatch;
    private String billtype;
    private String billtypename;
    private String discount;
    private String level;

    public String getCarId() { return car_id; }
    public String getCarNo() { return carno; }
    public String getCarTypeName() { return cartype; }
    public String getFeeId() { return cartypeid; }
    public String getDriverId() { return driver_id; }
    public String getDriverName() { return driver_name; }
    public String getCanMile() { return canmile; }
    public String getDayFee() { return dayfee; }
    public String getOutMileFee() { return outmilefee; }
    // 出车公里
    public String getPrice() { return startwatch; }
    public String getFeeTypeId() { return billtype; }
    public String getFeeType() { return billtypename; }
    public String getDiscount() { return discount; }
    public String getCarLevel() { return level; }
}
