/*
 * Holds one task record as a flat set of String fields plus a list of UseCarPersonBean entries,
 * with a getter and setter per field, and packs it into an Android Parcel so it can move between
 * components. writeToParcel writes the fields in a fixed sequence and CREATOR.createFromParcel
 * reads them back in that same sequence. The two methods form one contract: the order in the
 * parcel, not the order of declarations, decides which value lands in which field. No method
 * checks or converts values, so each field holds whatever string or null was last set.
 */
package com.obvoto.careasy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Instances are plain mutable holders with no validation. A default-constructed bean has every
 * field null until setters or unparceling fill them.
 */
public class TaskBean implements Parcelable {

    /**
     * Declared first but written 38th in the parcel, after driverphone, which shows that
     * declaration position has no bearing on the parcel layout.
     */
    private String endtime;
    // 省直调度：是否租赁车、用车人姓名、意向租赁公司、申请单位、申请部门、申请人、用车人列表
    private String isRentCar;
    /**
     * Nothing in this class derives useCarPersonNames from otherUserList or the reverse. Each is
     * set on its own, so callers that use both must keep them consistent.
     */
    private String useCarPersonNames;
    private String wantRentCompanyName;
    private String company;
    private String dept;
    private String applyUserId;
    /**
     * The only non-String field. It is parcelled last as a typed list, so UseCarPersonBean must
     * supply its own Parcelable CREATOR for createFromParcel to rebuild the entries.
     */
    private List<UseCarPersonBean> otherUserList;
    private String realname;
    private String driverphone;
    private String startwatch;
    private String message;
    private String id;
    private String sn;
    private String carno;
    private String useperson;
    private String usepersonphone;
    private String organ;
    private String renshu;
    private String days;
    private String upplace;
    private String downplace;
    private String startusetime;
    private String totalmile;
    private String jifen;
    private String carpic;
    private String beizu;
    private String allmile;
    private String is_read;
    private String status;
    private String groupIds;
    private String username;
    private String phone;
    private String addOrganName;
    private String driver;
    private String selectcartype;
    private String reason;
    private String flag;
    private String sijiname;
    private String addUserPhone;
    private String typename;
    private String selctcarnos;
    private String paicarno;
    private String isrun;
    private String carsign;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getDriverphone() {
        return driverphone;
    }

    public void setDriverphone(String driverphone) {
        this.driverphone = driverphone;
    }

    public String getStartwatch() {
        return startwatch;
    }

    public void setStartwatch(String startwatch) {
        this.startwatch = startwatch;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCarsign() {
        return carsign;
    }

    public void setCarsign(String carsign) {
        this.carsign = carsign;
    }

    public String getIsrun() {
        return isrun;
    }

    public void setIsrun(String isrun) {
        this.isrun = isrun;
    }

    public String getPaicarno() {
        return paicarno;
    }

    public void setPaicarno(String paicarno) {
        this.paicarno = paicarno;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getSelctcarnos() {
        return selctcarnos;
    }

    public void setSelctcarnos(String selctcarnos) {
        this.selctcarnos = selctcarnos;
    }

    public String getAddUserPhone() {
        return addUserPhone;
    }

    public void setAddUserPhone(String addUserPhone) {
        this.addUserPhone = addUserPhone;
    }

    public String getSijiname() {
        return sijiname;
    }

    public void setSijiname(String sijiname) {
        this.sijiname = sijiname;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddOrganName() {
        return addOrganName;
    }

    public void setAddOrganName(String addOrganName) {
        this.addOrganName = addOrganName;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getSelectcartype() {
        return selectcartype;
    }

    public void setSelectcartype(String selectcartype) {
        this.selectcartype = selectcartype;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * Status is kept as text, so any check against it is a String comparison, not a numeric one.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getAllmile() {
        return allmile;
    }

    public void setAllmile(String allmile) {
        this.allmile = allmile;
    }

    public String getCarpic() {
        return carpic;
    }

    public void setCarpic(String carpic) {
        this.carpic = carpic;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getUseperson() {
        return useperson;
    }

    public void setUseperson(String useperson) {
        this.useperson = useperson;
    }

    public String getUsepersonphone() {
        return usepersonphone;
    }

    public void setUsepersonphone(String usepersonphone) {
        this.usepersonphone = usepersonphone;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public String getRenshu() {
        return renshu;
    }

    public void setRenshu(String renshu) {
        this.renshu = renshu;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getUpplace() {
        return upplace;
    }

    public void setUpplace(String upplace) {
        this.upplace = upplace;
    }

    public String getDownplace() {
        return downplace;
    }

    public void setDownplace(String downplace) {
        this.downplace = downplace;
    }

    public String getStartusetime() {
        return startusetime;
    }

    public void setStartusetime(String startusetime) {
        this.startusetime = startusetime;
    }

    public String getTotalmile() {
        return totalmile;
    }

    public void setTotalmile(String totalmile) {
        this.totalmile = totalmile;
    }

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public String getBeizu() {
        return beizu;
    }

    public void setBeizu(String beizu) {
        this.beizu = beizu;
    }

    /**
     * Leaves every field null. CREATOR uses this constructor and then assigns fields directly,
     * which is why unparceling needs no setters.
     */
    public TaskBean() {
    }

    /**
     * Sets only id and carno and leaves every other field, including otherUserList, null.
     */
    public TaskBean(String id, String carno) {
        this.id = id;
        this.carno = carno;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and a typed list, with no file
        // descriptors that would call for the CONTENTS_FILE_DESCRIPTOR flag.
        return 0;
    }

    /**
     * Writes 44 strings and then the list, in an order that createFromParcel mirrors one for one,
     * and ignores flags. Adding a field means appending a write here and a read at the same
     * position there. Otherwise every later value is read into the wrong slot: for example, an
     * extra write before sn would send sn's value into carno on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns null for it, so unset fields come back
        // as null after a round trip, not as empty strings.
        dest.writeString(this.id);
        dest.writeString(this.sn);
        dest.writeString(this.carno);
        dest.writeString(this.useperson);
        dest.writeString(this.usepersonphone);
        dest.writeString(this.organ);
        dest.writeString(this.renshu);
        dest.writeString(this.days);
        dest.writeString(this.upplace);
        dest.writeString(this.downplace);
        dest.writeString(this.startusetime);
        dest.writeString(this.totalmile);
        dest.writeString(this.jifen);
        dest.writeString(this.carpic);
        dest.writeString(this.beizu);
        dest.writeString(this.allmile);
        dest.writeString(this.is_read);
        dest.writeString(this.status);
        dest.writeString(this.groupIds);
        dest.writeString(this.username);
        dest.writeString(this.phone);
        dest.writeString(this.addOrganName);
        dest.writeString(this.driver);
        dest.writeString(this.selectcartype);
        dest.writeString(this.reason);
        dest.writeString(this.flag);
        dest.writeString(this.sijiname);
        dest.writeString(this.addUserPhone);
        dest.writeString(this.typename);
        dest.writeString(this.selctcarnos);
        dest.writeString(this.paicarno);
        dest.writeString(this.isrun);
        dest.writeString(this.carsign);
        dest.writeString(this.startwatch);
        dest.writeString(this.message);
        dest.writeString(this.realname);
        dest.writeString(this.driverphone);
        dest.writeString(this.endtime);
        // These six strings sit between endtime and the list in both the write and the read.
        // Moving one here without moving its matching read shifts every value after it.
        dest.writeString(this.isRentCar);
        dest.writeString(this.useCarPersonNames);
        dest.writeString(this.wantRentCompanyName);
        dest.writeString(this.company);
        dest.writeString(this.dept);
        dest.writeString(this.applyUserId);
        // Last in both the write and the read. writeTypedList records the element count before the
        // elements, and a null list is encoded so that createTypedArrayList hands back null
        // instead of an empty list.
        dest.writeTypedList(this.otherUserList);
    }

    /**
     * Android looks up this public static field by name to rebuild a TaskBean from a Parcel, for
     * instance when one is passed as an Intent extra. Its reads must follow writeToParcel's order
     * exactly.
     */
    public static final Parcelable.Creator<TaskBean> CREATOR = new Parcelable.Creator<TaskBean>() {
        @Override
        public TaskBean createFromParcel(Parcel source) {
            // Filled by direct field assignment, bypassing the setters. This works because the
            // anonymous Creator is nested inside TaskBean and can reach its private fields.
            TaskBean taskBean = new TaskBean();
            taskBean.id = source.readString();
            taskBean.sn = source.readString();
            taskBean.carno = source.readString();
            taskBean.useperson = source.readString();
            taskBean.usepersonphone = source.readString();
            taskBean.organ = source.readString();
            taskBean.renshu = source.readString();
            taskBean.days = source.readString();
            taskBean.upplace = source.readString();
            taskBean.downplace = source.readString();
            taskBean.startusetime = source.readString();
            taskBean.totalmile = source.readString();
            taskBean.jifen = source.readString();
            taskBean.carpic = source.readString();
            taskBean.beizu = source.readString();
            taskBean.allmile = source.readString();
            taskBean.is_read = source.readString();
            taskBean.status = source.readString();
            taskBean.groupIds = source.readString();
            taskBean.username = source.readString();
            taskBean.phone = source.readString();
            taskBean.addOrganName = source.readString();
            taskBean.driver = source.readString();
            taskBean.selectcartype = source.readString();
            taskBean.reason = source.readString();
            taskBean.flag = source.readString();
            taskBean.sijiname = source.readString();
            taskBean.addUserPhone = source.readString();
            taskBean.typename = source.readString();
            taskBean.selctcarnos = source.readString();
            taskBean.paicarno = source.readString();
            taskBean.isrun = source.readString();
            taskBean.carsign = source.readString();
            taskBean.startwatch = source.readString();
            taskBean.message = source.readString();
            taskBean.realname = source.readString();
            taskBean.driverphone = source.readString();
            taskBean.endtime = source.readString();
            taskBean.isRentCar = source.readString();
            taskBean.useCarPersonNames = source.readString();
            taskBean.wantRentCompanyName = source.readString();
            taskBean.company = source.readString();
            taskBean.dept = source.readString();
            taskBean.applyUserId = source.readString();
            // Rebuilds each element through UseCarPersonBean.CREATOR and returns a new ArrayList,
            // not the list instance that was written.
            taskBean.otherUserList = source.createTypedArrayList(UseCarPersonBean.CREATOR);
            return taskBean;
        }

        @Override
        public TaskBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel then fills when it
            // reads a TaskBean array.
            return new TaskBean[size];
        }
    };

    public String getIsRentCar() {
        return isRentCar;
    }

    public void setIsRentCar(String isRentCar) {
        this.isRentCar = isRentCar;
    }

    public String getUseCarPersonNames() {
        return useCarPersonNames;
    }

    public void setUseCarPersonNames(String useCarPersonNames) {
        this.useCarPersonNames = useCarPersonNames;
    }

    public String getWantRentCompanyName() {
        return wantRentCompanyName;
    }

    public void setWantRentCompanyName(String wantRentCompanyName) {
        this.wantRentCompanyName = wantRentCompanyName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getApplyUserId() {
        return applyUserId;
    }

    public void setApplyUserId(String applyUserId) {
        this.applyUserId = applyUserId;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this bean's
     * list.
     */
    public List<UseCarPersonBean> getOtherUserList() {
        return otherUserList;
    }

    /**
     * Stores the caller's list reference without copying it, and that same list is what
     * writeToParcel later sends.
     */
    public void setOtherUserList(List<UseCarPersonBean> otherUserList) {
        this.otherUserList = otherUserList;
    }
}
