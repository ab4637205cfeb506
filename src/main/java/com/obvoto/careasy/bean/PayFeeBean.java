/*
 * Holds one fee breakdown as String fields, each with a plain getter and setter: identifiers,
 * driver and car details, totals, and many separate fee items. Values keep exactly the text given
 * to the setters, nothing is summed or checked here, and unset fields stay null. Unlike OrderBean
 * it implements neither Serializable nor Parcelable, so it can't go into an Intent extra as it
 * stands.
 */
package com.obvoto.careasy.bean;

public class PayFeeBean {

    private String id;
    /**
     * usetype and type are separate strings; nothing here ties either one to which fee fields are
     * filled, so callers decide that.
     */
    private String usetype;
    private String sn;
    private String drivername;
    private String carno;
    private String cartype;
    private String driverphone;
    private String carcolor;
    /**
     * totalfee, totalcost and the fee items are stored independently; setting the parts never
     * updates a total, so any consistency between them rests with the caller.
     */
    private String totalfee;
    private String totalcost;
    /**
     * totalmile is text, so distance math needs parsing first, the same as every fee value here.
     */
    private String totalmile;
    private String type;
    /**
     * base_fee and basefee are different fields with different accessors; writing one leaves the
     * other unchanged.
     */
    private String base_fee;
    private String mile_fee;
    private String time_fee;
    private String day_avg_fee;
    private String out_mile_fee;
    private String out_hour_fee;
    /**
     * The hour_, day_ and mix_ groups share no logic; each item is its own String and stays null
     * if never set.
     */
    private String hour_avg_fee;
    private String mix_avg_fee;
    private String out_mix_time_fee;
    private String out_mix_mile_fee;
    private String day_avg_total_fee;
    /**
     * driverimg is just text here; nothing is loaded or checked.
     */
    private String driverimg;
    private String hour_base_fee;
    private String hour_time_fee;
    private String hour_mile_fee;
    private String day_out_mile_fee;
    /**
     * basefee and outfee are separate from base_fee and the out_ items above; their values come
     * only from their own setters.
     */
    private String basefee;
    private String outfee;

    /**
     * Accessors follow a different order than the fields; each still reads and writes only its own
     * field.
     */
    public String getHour_mile_fee() {
        return hour_mile_fee;
    }

    public void setHour_mile_fee(String hour_mile_fee) {
        this.hour_mile_fee = hour_mile_fee;
    }

    public String getHour_time_fee() {
        return hour_time_fee;
    }

    public void setHour_time_fee(String hour_time_fee) {
        this.hour_time_fee = hour_time_fee;
    }

    public String getHour_base_fee() {
        return hour_base_fee;
    }

    public void setHour_base_fee(String hour_base_fee) {
        this.hour_base_fee = hour_base_fee;
    }

    public String getDay_out_mile_fee() {
        return day_out_mile_fee;
    }

    public void setDay_out_mile_fee(String day_out_mile_fee) {
        this.day_out_mile_fee = day_out_mile_fee;
    }

    public String getDay_avg_total_fee() {
        return day_avg_total_fee;
    }

    public void setDay_avg_total_fee(String day_avg_total_fee) {
        this.day_avg_total_fee = day_avg_total_fee;
    }

    public String getBase_fee() {
        return base_fee;
    }

    public void setBase_fee(String base_fee) {
        this.base_fee = base_fee;
    }

    public String getMile_fee() {
        return mile_fee;
    }

    public void setMile_fee(String mile_fee) {
        this.mile_fee = mile_fee;
    }

    public String getTime_fee() {
        return time_fee;
    }

    public void setTime_fee(String time_fee) {
        this.time_fee = time_fee;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDay_avg_fee() {
        return day_avg_fee;
    }

    public void setDay_avg_fee(String day_avg_fee) {
        this.day_avg_fee = day_avg_fee;
    }

    public String getOut_mile_fee() {
        return out_mile_fee;
    }

    public void setOut_mile_fee(String out_mile_fee) {
        this.out_mile_fee = out_mile_fee;
    }

    public String getOut_hour_fee() {
        return out_hour_fee;
    }

    public void setOut_hour_fee(String out_hour_fee) {
        this.out_hour_fee = out_hour_fee;
    }

    public String getHour_avg_fee() {
        return hour_avg_fee;
    }

    public void setHour_avg_fee(String hour_avg_fee) {
        this.hour_avg_fee = hour_avg_fee;
    }

    public String getMix_avg_fee() {
        return mix_avg_fee;
    }

    public void setMix_avg_fee(String mix_avg_fee) {
        this.mix_avg_fee = mix_avg_fee;
    }

    public String getOut_mix_time_fee() {
        return out_mix_time_fee;
    }

    public void setOut_mix_time_fee(String out_mix_time_fee) {
        this.out_mix_time_fee = out_mix_time_fee;
    }

    public String getOut_mix_mile_fee() {
        return out_mix_mile_fee;
    }

    public void setOut_mix_mile_fee(String out_mix_mile_fee) {
        this.out_mix_mile_fee = out_mix_mile_fee;
    }


    /**
     * id and sn are separate fields; neither is derived from the other.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsetype() {
        return usetype;
    }

    public void setUsetype(String usetype) {
        this.usetype = usetype;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDriverimg() {
        return driverimg;
    }

    public void setDriverimg(String driverimg) {
        this.driverimg = driverimg;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getDriverphone() {
        return driverphone;
    }

    public void setDriverphone(String driverphone) {
        this.driverphone = driverphone;
    }

    public String getCarcolor() {
        return carcolor;
    }

    public void setCarcolor(String carcolor) {
        this.carcolor = carcolor;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getBasefee() {
        return basefee;
    }

    public void setBasefee(String basefee) {
        this.basefee = basefee;
    }

    /**
     * outfee is not computed from the out_ fields; it holds only what setOutfee stored.
     */
    public String getOutfee() {
        return outfee;
    }

    public void setOutfee(String outfee) {
        this.outfee = outfee;
    }
}
