/*
 * Holds a car, its driver and pricing values as private strings. The object is filled either
 * through setters after the empty constructor or through one of three constructors, each of which
 * fills a different subset of fields. Fields a constructor does not take stay null, so which
 * getters return data depends on how the object was built. Nothing is parsed or validated, and
 * nothing here computes price from the other fields.
 */
package com.obvoto.careasy.bean;

public class HasPaiCarModel {
//	carno车牌号 drivername姓名 carpaihaoid拍车id sijiid司机id price价格
//	gongli公里数  servicerpoint：服务点(办公所在地) jiageleibie价格类别名称
//	jiageleibieid费用规则ID zhekoulvs折扣率 servicerpointid用车地点ID chuchanggongli起步公里数 keyonggngli可用公里数
//	zhengriprice正日单价费用 chaogongliprice超公里单价费用

    private String carno;
    /**
     * Set only by the seven-argument and fifteen-argument constructors or by setCartype. The
     * eight-argument constructor leaves it null.
     */
    private String cartype;//用车类型
    private String drivername;
    private String carpaihaoid;
    private String sijiid;
    private String price;
    private String gongli;
    private String jiageleibie;
    private String jiageleibieid;
    private String zhekoulvs;
    private String servicerpoint;
    private String servicerpointid;
    private String chuchanggongli;
    private String keyonggngli;
    private String zhengriprice;
    private String chaogongliprice;


    /**
     * Leaves every field null, so the object must be filled through setters.
     */
    public HasPaiCarModel()
    {
    }

    /**
     * Takes no cartype or price. Its second argument is drivername, and because every parameter is
     * a String, a car type passed here lands in drivername with no compile error. It leaves
     * cartype, price, servicerpoint, servicerpointid, chuchanggongli, keyonggngli, zhengriprice
     * and chaogongliprice null.
     */
    public HasPaiCarModel(String carno, String drivername, String carpaihaoid, String sijiid, String jiageleibie,
                          String jiageleibieid, String zhekoulvs, String gongli)
    {
        this.carno = carno;
        this.drivername = drivername;
        this.carpaihaoid = carpaihaoid;
        this.sijiid = sijiid;
        this.jiageleibie = jiageleibie;
        this.jiageleibieid = jiageleibieid;
        this.zhekoulvs = zhekoulvs;
        this.gongli = gongli;
    }
    /**
     * Fills seven fields and leaves the other nine null. The overloads differ by argument count:
     * seven strings select this constructor, eight select the one above, and fifteen select the
     * one below.
     */
    public HasPaiCarModel(String carno,String cartype, String drivername, String carpaihaoid, String sijiid, String price,
                          String gongli)
    {
        this.carno = carno;
        this.cartype = cartype;
        this.drivername = drivername;
        this.carpaihaoid = carpaihaoid;
        this.sijiid = sijiid;
        this.price = price;
        this.gongli = gongli;
    }

    /**
     * Fills every field except gongli, which stays null unless setGongli is called. The parameter
     * servicepoint is stored in the field servicerpoint. The argument order, with price and
     * zhekoulvs last, differs from the field order, so callers must follow this signature.
     */
    public HasPaiCarModel(String carno,String cartype, String drivername, String carpaihaoid, String sijiid, String servicepoint, String servicerpointid,
                          String jiageleibie,String jiageleibieid,
                          String chuchanggongli,String keyonggngli,
                          String zhengriprice,String chaogongliprice,
                          String price,String zhekoulvs)
    {
        this.carno = carno;
        this.cartype = cartype;
        this.drivername = drivername;
        this.carpaihaoid = carpaihaoid;
        this.sijiid = sijiid;
        this.servicerpoint = servicepoint;
        this.servicerpointid = servicerpointid;
        this.jiageleibie = jiageleibie;
        this.jiageleibieid = jiageleibieid;
        this.chuchanggongli = chuchanggongli;
        this.keyonggngli = keyonggngli;
        this.zhengriprice = zhengriprice;
        this.chaogongliprice = chaogongliprice;
        this.price = price;
        this.zhekoulvs = zhekoulvs;
    }


    /**
     * Returns the text as received, so a value such as "0.85" must be parsed by the caller. It
     * returns null after the seven-argument constructor.
     */
    public String getZhekoulvs() {
        return zhekoulvs;
    }

    public void setZhekoulvs(String zhekoulvs) {
        this.zhekoulvs = zhekoulvs;
    }

    public String getServicerpointid() {
        return servicerpointid;
    }

    public void setServicerpointid(String servicerpointid) {
        this.servicerpointid = servicerpointid;
    }

    public String getJiageleibieid() {
        return jiageleibieid;
    }

    public void setJiageleibieid(String jiageleibieid) {
        this.jiageleibieid = jiageleibieid;
    }

    public String getKeyonggngli() {
        return keyonggngli;
    }

    public void setKeyonggngli(String keyonggngli) {
        this.keyonggngli = keyonggngli;
    }

    public String getZhengriprice() {
        return zhengriprice;
    }

    public void setZhengriprice(String zhengriprice) {
        this.zhengriprice = zhengriprice;
    }

    public String getChaogongliprice() {
        return chaogongliprice;
    }

    public void setChaogongliprice(String chaogongliprice) {
        this.chaogongliprice = chaogongliprice;
    }

    public String getChuchanggongli() {
        return chuchanggongli;
    }

    public void setChuchanggongli(String chuchanggongli) {
        this.chuchanggongli = chuchanggongli;
    }


    public String getJiageleibie() {
        return jiageleibie;
    }

    public void setJiageleibie(String jiageleibie) {
        this.jiageleibie = jiageleibie;
    }


    public String getServicerpoint() {
        return servicerpoint;
    }

    public void setServicerpoint(String servicerpoint) {
        this.servicerpoint = servicerpoint;
    }

    /**
     * Null when the object came from the fifteen-argument constructor and setGongli was never
     * called.
     */
    public String getGongli() {
        return gongli;
    }


    public void setGongli(String gongli) {
        this.gongli = gongli;
    }


    /**
     * Null after the eight-argument constructor unless setPrice is called.
     */
    public String getPrice() {
        return price;
    }


    public void setPrice(String price) {
        this.price = price;
    }


    public String getCarpaihaoid() {
        return carpaihaoid;
    }

    public void setCarpaihaoid(String carpaihaoid) {
        this.carpaihaoid = carpaihaoid;
    }

    public String getSijiid() {
        return sijiid;
    }

    public void setSijiid(String sijiid) {
        this.sijiid = sijiid;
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

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

}
