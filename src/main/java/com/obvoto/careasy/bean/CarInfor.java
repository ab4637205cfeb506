/*
 * Holds a flat record of many string properties, together with a Bitmap and an EMConversation, and
 * lets it pass between Android components as a Parcelable. Each property is a private field whose
 * getter and setter store and return the value unchanged, with no parsing or checks. writeToParcel
 * writes 64 string fields in a fixed order, and CREATOR reads them back in that same order into a
 * fresh instance, so the two lists form one contract. Fields left out of that list, the Bitmap and
 * the conversation among them, are null in any copy rebuilt from a Parcel.
 */
package com.obvoto.careasy.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMConversation;

/**
 * Field declarations are spread among the accessors; their order in the class does not matter,
 * only their order in writeToParcel and readCarInfor does.
 */
public class CarInfor implements Parcelable {
    private String num;
    private String id;//申请单的id
    private String carNo;//车牌号
    private String status;//审批状态
    private String carType;//用车类型
    private String purpose;//用车事由
    private String idenNo;//身份证号
    private String applyDate;//申请日期
    private String startDate;//开始日期
    private String endDate;//结束日期
    private String reason;//审批原因
    private String sendCarDate;//派车日期
    private String message;//其他信息
    private String result;//审批结果
    private String imagePath;
    /**
     * A Bitmap held here lives only in memory: writeToParcel skips it, so an instance made by
     * CREATOR has imagemap null and only imagePath survives the trip.
     */
    private Bitmap imagemap;
    /**
     * The conversation reference is also kept out of the Parcel, so after a round trip it is null
     * until setEmConversation is called again.
     */
    private EMConversation emConversation;

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * groupIds is parcelled as the 63rd string, just before zw.
     */
    private String groupIds;

    public EMConversation getEmConversation() {
        return emConversation;
    }

    public void setEmConversation(EMConversation emConversation) {
        this.emConversation = emConversation;
    }

    /**
     * Leaves every field null; readCarInfor relies on this constructor and then fills the
     * parcelled fields one by one.
     */
    public CarInfor() {
        super();
    }

    /**
     * Sets only id and carNo; every other field, imagemap and emConversation included, stays null
     * until its setter is called.
     */
    public CarInfor(String id, String carNo) {
        this.id = id;
        this.carNo = carNo;
    }

    public String getUserpersonid() {
        return userpersonid;
    }

    public void setUserpersonid(String userpersonid) {
        this.userpersonid = userpersonid;
    }

    private String userpersonid;  //申请人id

    public String getIs_pinche() {
        return is_pinche;
    }

    public void setIs_pinche(String is_pinche) {
        this.is_pinche = is_pinche;
    }

    /**
     * is_pinche and userpersonid are written as the 61st and 62nd strings.
     */
    private String is_pinche;   //是否是拼车的申请


    public String getDiaoducontract() {
        return diaoducontract;
    }

    public String getCarsign() {
        return carsign;
    }

    public void setCarsign(String carsign) {
        this.carsign = carsign;
    }

    public void setDiaoducontract(String diaoducontract) {
        this.diaoducontract = diaoducontract;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * level, diaoducontract and carsign are written one after another as the 58th to 60th strings.
     */
    private String level;  //车的等级
    private String diaoducontract;//调度中心电话
    private String carsign;//车的卡号

    /**
     * Not written by writeToParcel, so isdiaoduconfirmed is null in any instance built from a
     * Parcel; isconfirm further down, which carries the same comment, is the one that is
     * parcelled.
     */
    private String isdiaoduconfirmed; //调度员是否确定订单的有效性


    public String getIsdriverconfirmed() {
        return isdriverconfirmed;
    }

    public void setIsdriverconfirmed(String isdriverconfirmed) {
        this.isdriverconfirmed = isdriverconfirmed;
    }

    /**
     * isdriverconfirmed is likewise not parcelled and comes back null after a round trip.
     */
    private String isdriverconfirmed;//司机的确认


    public String getDispatcherphone() {
        return dispatcherphone;
    }

    public void setDispatcherphone(String dispatcherphone) {
        this.dispatcherphone = dispatcherphone;
    }

    public String getIsdiaoduconfirmed() {
        return isdiaoduconfirmed;
    }

    public void setIsdiaoduconfirmed(String isdiaoduconfirmed) {
        this.isdiaoduconfirmed = isdiaoduconfirmed;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * dispatcherphone and dispatcher are both outside the parcelled list, so values set here exist
     * only in the instance where they were set.
     */
    private String dispatcherphone; //调度员电话

    private String dispatcher;//调度员姓名


    /**
     * totalmile is not parcelled while totalistcost on the next line is; they are separate fields,
     * and a Parcel copy carries only totalistcost, as the 50th string.
     */
    private String totalmile;  //总里程
    private String totalistcost;

    public String getTotalistcost() {
        return totalistcost;
    }

    public void setTotalistcost(String totalistcost) {
        this.totalistcost = totalistcost;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }








    public String getBudan() {
        return budan;
    }

    public void setBudan(String budan) {
        this.budan = budan;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * userperson, flag and budan are written consecutively as the 55th, 56th and 57th strings.
     */
    private String flag;//	 标识该订单的接单来源
    private String budan;//是否需要补单

    public String getUserperson() {
        return userperson;
    }

    public void setUserperson(String userperson) {
        this.userperson = userperson;
    }

    private String userperson;//申请用车人名字


    public String getPjstatus() {
        return pjstatus;
    }

    public void setPjstatus(String pjstatus) {
        this.pjstatus = pjstatus;
    }

    public String getStartwatch() {
        return startwatch;
    }

    public void setStartwatch(String startwatch) {
        this.startwatch = startwatch;
    }

    public String getEndwatch() {
        return endwatch;
    }

    public void setEndwatch(String endwatch) {
        this.endwatch = endwatch;
    }

    /**
     * Of these three, startwatch and endwatch are written 51st and 52nd, and pjstatus 54th, with
     * feemoney between them at 53rd.
     */
    private String pjstatus;
    private String startwatch;//  开始用车打表的数据
    private String endwatch;//结束用车打表的数据

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    private String beizu;//备注

    public String getIsrun() {
        return isrun;
    }

    public void setIsrun(String isrun) {
        this.isrun = isrun;
    }

    private String isrun;//车辆是否在运营中


    public String getPaijisiname() {
        return paijisiname;
    }

    public void setPaijisiname(String paijisiname) {
        this.paijisiname = paijisiname;
    }

    public String getPaicarno() {
        return paicarno;
    }

    public void setPaicarno(String paicarno) {
        this.paicarno = paicarno;
    }

    public String getPaicheorganname() {
        return paicheorganname;
    }

    public void setPaicheorganname(String paicheorganname) {
        this.paicheorganname = paicheorganname;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    /**
     * These four are written in the reverse of their declaration order: organId, paicheorganname,
     * paicarno, then paijisiname; readCarInfor follows the written order, which is the one that
     * counts.
     */
    private String paijisiname;
    private String paicarno;
    private String paicheorganname;
    private String organId;  //申请用车人单位Id

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * Held as text; nothing in this class derives it from startDate, endDate or any other date
     * field.
     */
    private String days; //用车天数
    public String getSelectcarnos() {
        return selectcarnos;
    }

    public void setSelectcarnos(String selectcarnos) {
        this.selectcarnos = selectcarnos;
    }

    /**
     * A single String; this class does no splitting or checking of its contents.
     */
    private String selectcarnos;//选择的车牌号
    public String getOrganname() {
        return organname;
    }

    public void setOrganname(String organname) {
        this.organname = organname;
    }

    private String organname;//单位
    public String getJiaochetime() {
        return jiaochetime;
    }

    public void setJiaochetime(String jiaochetime) {
        this.jiaochetime = jiaochetime;
    }

    private String jiaochetime;//交车时间
    public String getMyphone() {
        return myphone;
    }

    public void setMyphone(String myphone) {
        this.myphone = myphone;
    }

    /**
     * All four are parcelled, but not in this order: userphone, driver and myphone are written
     * together as the 37th to 39th strings, while feemoney comes much later, right after endwatch.
     */
    private String myphone;
    private String driver;
    private String userphone;
    private String feemoney;
    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getFeemoney() {
        return feemoney;
    }

    public void setFeemoney(String feemoney) {
        this.feemoney = feemoney;
    }

    /**
     * startpoint, endpoint, starttime and endtime are never written by writeToParcel, so a Parcel
     * copy loses all four; upplace and downplace, which are parcelled, are separate fields.
     */
    private String startpoint;//开始地点
    private String endpoint;//结束地点
    private String starttime;//开始的时间
    private String endtime;//结束的时间
    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(String startpoint) {
        this.startpoint = startpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getApplycarStatus() {
        return applycarStatus;
    }

    public void setApplycarStatus(String applycarStatus) {
        this.applycarStatus = applycarStatus;
    }

    /**
     * applycarStatus is written right after applycarID, the reverse of their declaration order
     * here.
     */
    private String applycarStatus;//申请单的状态

    public String getApplycarID() {
        return applycarID;
    }

    public void setApplycarID(String applycarID) {
        this.applycarID = applycarID;
    }

    /**
     * applycarID is a field of its own, distinct from id; both are parcelled, id as the 2nd string
     * and applycarID as the 35th.
     */
    private String applycarID;//申请单的id

    public String getUpplace() {
        return upplace;
    }

    public void setUpplace(String upplace) {
        this.upplace = upplace;
    } //上车地点



    public String getDownplace() {
        return downplace;
    }

    public void setDownplace(String downplace) {
        this.downplace = downplace;
    } //下车地点

    /**
     * upplace and downplace are parcelled as the 33rd and 34th strings.
     */
    private String upplace;
    private String downplace;



    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private String username;    //用车人


    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    private String dept;


    public String getSenddriver() {
        return senddriver;
    }

    public void setSenddriver(String senddriver) {
        this.senddriver = senddriver;
    }

    private String senddriver;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    private String scope;//用车范围

    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    private String renshu;

    public String getIsconfirm() {
        return isconfirm;
    }

    public void setIsconfirm(String isconfirm) {
        this.isconfirm = isconfirm;
    }

    /**
     * isconfirm is written as the 30th string, so unlike isdiaoduconfirmed it survives a Parcel
     * round trip.
     */
    private String isconfirm; //调度员是否确定订单的有效性


    public String getTerminalno() {
        return terminalno;
    }

    public void setTerminalno(String terminalno) {
        this.terminalno = terminalno;
    }

    public String getChejiano() {
        return chejiano;
    }

    public void setChejiano(String chejiano) {
        this.chejiano = chejiano;
    }

    /**
     * Declared terminalno first, but written chejiano first (31st) and terminalno second (32nd);
     * readCarInfor mirrors that written order.
     */
    private String terminalno; //终端号信息
    private String chejiano;       //车架号信息
    public String getApplycount() {
        return applycount;
    }

    public void setApplycount(String applycount) {
        this.applycount = applycount;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModelsname() {
        return modelsname;
    }

    public void setModelsname(String modelsname) {
        this.modelsname = modelsname;
    }

    public String getBuytime() {
        return buytime;
    }

    public void setBuytime(String buytime) {
        this.buytime = buytime;
    }

    public String getMadatype() {
        return madatype;
    }

    public void setMadatype(String madatype) {
        this.madatype = madatype;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getOil() {
        return oil;
    }

    public void setOil(String oil) {
        this.oil = oil;
    }

    public String getPailiang() {
        return pailiang;
    }

    public void setPailiang(String pailiang) {
        this.pailiang = pailiang;
    }

    /**
     * All of these are strings, so callers needing numbers from fields such as miles or oil must
     * parse them themselves; a null or non-numeric value passes through this class unchanged.
     */
    private String applycount;  //申请单数量
    private String brand;       //车辆品牌
    private String modelsname;  //车辆的型号名称
    private String buytime;     //购买时间
    private String madatype;    //出厂型号
    private String miles;       //当前公里数
    private String oil;         //当前的油量
    private String pailiang;    //排量
    public String getHavecar() {
        return havecar;
    }

    public void setHavecar(String havecar) {
        this.havecar = havecar;
    }

    private String havecar;//是否有车
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getIdenNo() {
        return idenNo;
    }

    public void setIdenNo(String idenNo) {
        this.idenNo = idenNo;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSendCarDate() {
        return sendCarDate;
    }

    public void setSendCarDate(String sendCarDate) {
        this.sendCarDate = sendCarDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Bitmap getImagemap() {
        return imagemap;
    }

    public void setImagemap(Bitmap imagemap) {
        this.imagemap = imagemap;
    }


    /**
     * Returning 0 declares that the contents hold no file descriptors, which fits since
     * writeToParcel writes only strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 64 strings and nothing else; flags is not used. Parcel.writeString accepts null, so
     * unset fields round-trip as null instead of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these calls is the wire format, since readCarInfor reads the same sequence
        // by position. Adding, removing or moving one write without the matching read shifts every
        // later field: dropping the num write, for example, would make readCarInfor put the id
        // value into num and the carNo value into id.
        dest.writeString(num);
        dest.writeString(id);
        dest.writeString(carNo);
        dest.writeString(status);
        dest.writeString(carType);
        dest.writeString(purpose);
        dest.writeString(idenNo);
        dest.writeString(applyDate);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(reason);
        dest.writeString(sendCarDate);
        dest.writeString(message);
        dest.writeString(result);
        // Only the image path is parcelled; the Bitmap in imagemap is not.
        dest.writeString(imagePath);
        dest.writeString(applycount);
        dest.writeString(brand);
        dest.writeString(modelsname);
        dest.writeString(buytime);
        dest.writeString(madatype);
        dest.writeString(miles);
        dest.writeString(oil);
        dest.writeString(pailiang);
        dest.writeString(havecar);
        dest.writeString(username);
        dest.writeString(dept);
        dest.writeString(senddriver);
        dest.writeString(scope);
        dest.writeString(renshu);
        dest.writeString(isconfirm);
        dest.writeString(chejiano);
        dest.writeString(terminalno);
        dest.writeString(upplace);
        dest.writeString(downplace);
        dest.writeString(applycarID);
        dest.writeString(applycarStatus);
        dest.writeString(userphone);
        dest.writeString(driver);
        dest.writeString(myphone);
        dest.writeString(jiaochetime);
        dest.writeString(organname);
        dest.writeString(selectcarnos);
        dest.writeString(days);
        dest.writeString(organId);
        dest.writeString(paicheorganname);
        dest.writeString(paicarno);
        dest.writeString(paijisiname);
        dest.writeString(isrun);
        dest.writeString(beizu);
        dest.writeString(totalistcost);
        dest.writeString(startwatch);
        dest.writeString(endwatch);
        dest.writeString(feemoney);
        dest.writeString(pjstatus);
        dest.writeString(userperson);
        dest.writeString(flag);
        dest.writeString(budan);
        dest.writeString(level);
        dest.writeString(diaoducontract);
        dest.writeString(carsign);
        dest.writeString(is_pinche);
        dest.writeString(userpersonid);
        dest.writeString(groupIds);
        // zw is the 64th and last string; a new field appended after it must also be read after zw
        // in readCarInfor.
        dest.writeString(zw);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances; both interface
     * methods delegate to helper methods declared inside the same anonymous class.
     */
    public static final Parcelable.Creator<CarInfor> CREATOR = new Parcelable.Creator<CarInfor>() {
        public CarInfor createFromParcel(Parcel in) {
            return readCarInfor(in);
        }

        // newArray must return an array of exactly the requested length; its slots stay null until
        // the caller fills them.
        public CarInfor[] newArray(int size) {
            return newCarInforArray(size);
        }

        // readCarInfor and newCarInforArray are extra public methods of the anonymous class, but
        // CREATOR is typed as Parcelable.Creator, so outside code reaches them only through
        // createFromParcel and newArray.
        public CarInfor readCarInfor(Parcel in) {
            // Built with the no-argument constructor, so the eleven fields absent from the Parcel,
            // imagemap and emConversation among them, stay null.
            CarInfor carInfor = new CarInfor();
            // Each readString consumes the next string in the Parcel, so these assignments pair
            // with the writes by position, not by name.
            carInfor.num = in.readString();
            carInfor.id = in.readString();
            carInfor.carNo = in.readString();
            carInfor.status = in.readString();
            carInfor.carType = in.readString();
            carInfor.purpose = in.readString();
            carInfor.idenNo = in.readString();
            carInfor.applyDate = in.readString();
            carInfor.startDate = in.readString();
            carInfor.endDate = in.readString();
            carInfor.reason = in.readString();
            carInfor.sendCarDate = in.readString();
            carInfor.message = in.readString();
            carInfor.result = in.readString();
            carInfor.imagePath = in.readString();
            carInfor.applycount = in.readString();
            carInfor.brand = in.readString();
            carInfor.modelsname = in.readString();
            carInfor.buytime = in.readString();
            carInfor.madatype = in.readString();
            carInfor.miles = in.readString();
            carInfor.oil = in.readString();
            carInfor.pailiang = in.readString();
            carInfor.havecar = in.readString();
            carInfor.username = in.readString();
            carInfor.dept = in.readString();
            carInfor.senddriver = in.readString();
            carInfor.scope = in.readString();
            carInfor.renshu = in.readString();
            carInfor.isconfirm = in.readString();
            carInfor.chejiano = in.readString();
            carInfor.terminalno = in.readString();
            carInfor.upplace = in.readString();
            carInfor.downplace = in.readString();
            carInfor.applycarID = in.readString();
            carInfor.applycarStatus = in.readString();
            carInfor.userphone = in.readString();
            carInfor.driver = in.readString();
            carInfor.myphone = in.readString();
            carInfor.jiaochetime = in.readString();
            carInfor.organname = in.readString();
            carInfor.selectcarnos = in.readString();
            carInfor.days = in.readString();
            carInfor.organId = in.readString();
            carInfor.paicheorganname = in.readString();
            carInfor.paicarno = in.readString();
            carInfor.paijisiname = in.readString();
            carInfor.isrun = in.readString();
            carInfor.beizu = in.readString();
            carInfor.totalistcost = in.readString();
            carInfor.startwatch = in.readString();
            carInfor.endwatch = in.readString();
            carInfor.feemoney = in.readString();
            carInfor.pjstatus = in.readString();
            carInfor.userperson = in.readString();
            carInfor.flag = in.readString();
            carInfor.budan = in.readString();
            carInfor.level = in.readString();
            carInfor.diaoducontract = in.readString();
            carInfor.carsign = in.readString();
            carInfor.is_pinche = in.readString();
            carInfor.userpersonid = in.readString();
            carInfor.groupIds = in.readString();
            // The read count must equal the 64 writes; reading fewer or more would leave the
            // Parcel position wrong for any data written after this object.
            carInfor.zw = in.readString();
            return carInfor;
        }

        // Returns an array of the given size holding only nulls.
        public CarInfor[] newCarInforArray(int size) {
            return new CarInfor[size];
        }
    };

    public String getZw() {
        return zw;
    }

    public void setZw(String zw) {
        this.zw = zw;
    }

    /**
     * zw is declared last and is parcelled, as the final string in both lists.
     */
    private String zw;
}
