/*
 * Describes one car: its plate, picture, mileage, colour, brand and model names, frame and engine
 * numbers, purchase time, type, area, displacement and the owning organisation, plus creation date
 * and a logical delete marker. Every field is a String with a plain getter and setter, so numbers
 * such as mileage or displacement stay text and may be null. A second pair of fields, _mile and
 * _fuel, sits alongside mile with accessors named get_mile and get_fuel.
 */
package com.obvoto.careasy.bean.weibaobean;

public class CarInfoBean {

    /**
     * id and carno are separate values; nothing here derives one from the other or checks either
     * for null.
     */
    private String id;
    private String carno;
    private String pic;
    private String mile;
    private String law;
    private String organ_id;
    private String organ_idcard;
    private String colorname;
    /**
     * ApplyBean keeps fields named color, brand and models, while this class uses colorname,
     * brandname and modelsname; it has no conversion to or from ApplyBean, so mapping between them
     * is done by hand.
     */
    private String brandname;
    private String modelsname;
    private String chejiano;
    private String madano;
    private String buytime;
    private String type;
    private String areaid;
    /**
     * Held as text, so any numeric use must parse it and handle null or non-numeric values.
     */
    private String pailiang;
    /**
     * The deletion marker is plain text; this class assigns it no meaning and filters nothing by
     * it.
     */
    private String date_created;
    private String logicdelete;

    /**
     * _mile is distinct from mile and _fuel has no plain counterpart; setting one mileage field
     * never updates the other.
     */
    private String _mile;
    private String _fuel;

    public String getPailiang() {
        return pailiang;
    }

    public void setPailiang(String pailiang) {
        this.pailiang = pailiang;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getLogicdelete() {
        return logicdelete;
    }

    public void setLogicdelete(String logicdelete) {
        this.logicdelete = logicdelete;
    }

    public String getOrgan_id() {
        return organ_id;
    }

    public void setOrgan_id(String organ_id) {
        this.organ_id = organ_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getOrgan_idcard() {
        return organ_idcard;
    }

    public void setOrgan_idcard(String organ_idcard) {
        this.organ_idcard = organ_idcard;
    }

    public String getColorname() {
        return colorname;
    }

    public void setColorname(String colorname) {
        this.colorname = colorname;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getModelsname() {
        return modelsname;
    }

    public void setModelsname(String modelsname) {
        this.modelsname = modelsname;
    }

    public String getChejiano() {
        return chejiano;
    }

    public void setChejiano(String chejiano) {
        this.chejiano = chejiano;
    }

    public String getMadano() {
        return madano;
    }

    public void setMadano(String madano) {
        this.madano = madano;
    }

    public String getBuytime() {
        return buytime;
    }

    public void setBuytime(String buytime) {
        this.buytime = buytime;
    }

    /**
     * Returns mile as stored text; "900" versus "1200" compares wrongly unless both are parsed as
     * numbers first.
     */
    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLaw() {
        return law;
    }

    public void setLaw(String law) {
        this.law = law;
    }

    /**
     * Reads _mile, not mile; the underscore in the method name follows the field name.
     */
    public String get_mile() {
        return _mile;
    }

    public void set_mile(String _mile) {
        this._mile = _mile;
    }

    public String get_fuel() {
        return _fuel;
    }

    public void set_fuel(String _fuel) {
        this._fuel = _fuel;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }
}
