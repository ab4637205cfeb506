/*
 * Holds one car type record for lists, selection and counts, with setters for Java callers. Gson
 * writes fields directly by their exact names and ignores the setters, so keys that differ only in
 * spelling or case, such as carno and carNo, land in separate fields, and each getter sees only
 * its own field. Three getters fall back to another field when theirs is null. The Integer setters
 * unbox their argument, and the Integer-to-String setters turn a number into text. Being
 * Serializable, a whole record can be put into an Intent or Bundle.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 车型（列表、选择与数量），Gson 按字段名解析服务端 JSON。选车型页只填 id、typename：name、typeName、carTypeId 未设时读它们。 */
public class CarTypeModel implements Serializable {
    /**
     * When typeName or name is null their getters return this field, so a record that carries only
     * typename still yields a name through either getter.
     */
    private String typename;
    /**
     * Stays 0 when the JSON lacks the key, since an int field has no null.
     */
    private int count;
    private String img;
    private String jglb;
    /**
     * Also read by getCarTypeId whenever carTypeId is null.
     */
    private String id;
    /**
     * Separate from selectCount, selectNum and selectedNum; setting one leaves the others
     * unchanged.
     */
    private int selectedCount;
    /**
     * Distinct from carNo, carNumber, plateNo and plate: a JSON key fills only the field of
     * exactly that name, so getCarno stays null when the JSON sends carNo.
     */
    private String carno;
    /**
     * One of several similarly named flags (iszhuanche, isZhuanche, isZhuanChe, zhuanche,
     * zhuanChe, zhuancheFlag, zhuanCheFlag, hasZhuanche); each is read and written only through
     * its own accessors.
     */
    private String iszhuanche;
    private int law;
    /**
     * Written by setSelected and by both setIsSelected overloads, and read by isSelected; Gson
     * fills it only from a key named selected.
     */
    private boolean selected;
    private String userid;
    /**
     * Distinct from organId, so getOrganid and getOrganId can return different values for the same
     * record.
     */
    private String organid;
    private String typeId;
    /**
     * Null unless set or sent under exactly this key, in which case getTypeName returns typename
     * instead.
     */
    private String typeName;
    private String organId;
    private int selectCount;
    /**
     * Held as text; setCarId(int) converts a number into it.
     */
    private String carId;
    private String carNo;
    private String carDesc;
    private String displayName;
    private int carCount;
    private String zhuanche;
    private String category;
    private String name;
    private String detail;
    private int num;
    private String transferFlag;
    /**
     * dayfee, canmile and outmilefee have getters but no setters, so they get values only from
     * deserialization.
     */
    private String dayfee;
    private String canmile;
    private String outmilefee;
    private String typeCode;
    private String description;
    private String note;
    private int typeValue;
    private String zhuanCheFlag;
    /**
     * cartypeid and cartypename are read-only in the same way and separate from carTypeId and
     * carTypeName; getCarTypeId never reads cartypeid.
     */
    private String cartypeid;
    private String cartypename;
    private String isZhuanche;
    private String code;
    private String label;
    private int selectNum;
    /**
     * When null, getCarTypeId returns id instead.
     */
    private String carTypeId;
    private String carName;
    private String carModel;
    private String unitName;
    private int carNum;
    private boolean checked;
    private String zhuancheFlag;
    private String carTypeName;
    private String imgUrl;
    private String price;
    private String available;
    private String serverTypeId;
    private String levelName;
    private int level;
    private String zhuanChe;
    /**
     * Getter only, and distinct from isZhuanche, whose name differs only in the case of one
     * letter.
     */
    private String isZhuanChe;
    private String typeInfo;
    private int typeNumber;
    private String signId;
    private int carLevel;
    private String carKind;
    private String plateName;
    private String kindId;
    private String modelId;
    private String plateNo;
    private String useTime;
    private String startTime;
    private String endTime;
    private int amount;
    private String specialCarFlag;
    private String flagZc;
    private String preStr;
    private String signName;
    private int number;
    private int seats;
    private int useType;
    private String hasZhuanche;
    private String carNumber;
    private String carInfo;
    private String carTypeLabel;
    private String carTypeCode;
    private int state;
    /**
     * A String, unlike the int count fields; getter only, so it comes only from deserialization.
     */
    private String selectedNum;
    private String carTypeDetail;
    private int totalCount;
    private int mode;
    private String model;
    private int status;
    private String carTypeNum;
    private String carBrand;
    private String carType;
    private String type;
    private int capacity;
    private int total;
    /**
     * Getter only, kept as text and never parsed here.
     */
    private String cartypeprice;
    private String carTypeDesc;
    private String flag;
    private String modelName;
    private String plate;
    private String dedicated;
    private int checkState;
    private String isSpecial;
    private String sign;
    private String brand;
    private String priceUnit;
    private int seatNum;
    /**
     * Returns the raw field with no fallback, unlike getTypeName and getName.
     */
    public String getTypename() { return typename; }
    public void setTypename(String typename) { this.typename = typename; }
    public int getCount() { return count; }
    /**
     * Unboxes its argument, so a null Integer throws NullPointerException; setCount(null) compiles
     * to this overload because null cannot be an int.
     */
    public void setCount(Integer count) { this.count = count; }
    public void setCount(int count) { this.count = count; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getJglb() { return jglb; }
    public void setJglb(String jglb) { this.jglb = jglb; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getSelectedCount() { return selectedCount; }
    public void setSelectedCount(int selectedCount) { this.selectedCount = selectedCount; }
    public String getCarno() { return carno; }
    public void setCarno(String carno) { this.carno = carno; }
    /**
     * Writes the same field as setSelected; a null Boolean throws NullPointerException on
     * unboxing.
     */
    public void setIsSelected(Boolean selected) { this.selected = selected; }
    public void setIsSelected(boolean selected) { this.selected = selected; }
    public String getIszhuanche() { return iszhuanche; }
    public void setIszhuanche(String iszhuanche) { this.iszhuanche = iszhuanche; }
    public int getLaw() { return law; }
    public void setLaw(Integer law) { this.law = law; }
    public void setLaw(int law) { this.law = law; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getOrganid() { return organid; }
    public void setOrganid(String organid) { this.organid = organid; }
    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    /**
     * Falls back only on null, not on empty text: a typeName of "" stays "", but with typeName
     * unset and typename "SUV" it returns "SUV".
     */
    public String getTypeName() { return typeName != null ? typeName : typename; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getOrganId() { return organId; }
    public void setOrganId(String organId) { this.organId = organId; }
    public int getSelectCount() { return selectCount; }
    public void setSelectCount(int selectCount) { this.selectCount = selectCount; }
    public String getCarId() { return carId; }
    public void setCarId(String carId) { this.carId = carId; }
    /**
     * Stores the number as decimal text, e.g. 12 becomes "12".
     */
    public void setCarId(int carId) { this.carId = String.valueOf(carId); }
    public String getCarNo() { return carNo; }
    public void setCarNo(String carNo) { this.carNo = carNo; }
    public String getCarDesc() { return carDesc; }
    public void setCarDesc(String carDesc) { this.carDesc = carDesc; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getCarCount() { return carCount; }
    public void setCarCount(Integer carCount) { this.carCount = carCount; }
    public void setCarCount(int carCount) { this.carCount = carCount; }
    public String getZhuanche() { return zhuanche; }
    public void setZhuanche(String zhuanche) { this.zhuanche = zhuanche; }
    public String getCategory() { return category; }
    /**
     * String.valueOf on an Integer resolves to the Object overload, so 7 becomes "7" and a null
     * Integer becomes the four-letter text "null", not a null reference.
     */
    public void setCategory(Integer category) { this.category = String.valueOf(category); }
    public void setCategory(String category) { this.category = category; }
    /**
     * The same null-only fallback as getTypeName, applied to name: after setName(null) it returns
     * typename again.
     */
    public String getName() { return name != null ? name : typename; }
    public void setName(String name) { this.name = name; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public int getNum() { return num; }
    public void setNum(Integer num) { this.num = num; }
    public void setNum(int num) { this.num = num; }
    public String getTransferFlag() { return transferFlag; }
    public void setTransferFlag(String transferFlag) { this.transferFlag = transferFlag; }
    public String getDayfee() { return dayfee; }
    public String getCanmile() { return canmile; }
    public String getOutmilefee() { return outmilefee; }
    public String getTypeCode() { return typeCode; }
    public void setTypeCode(String typeCode) { this.typeCode = typeCode; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getTypeValue() { return typeValue; }
    /**
     * Like the other Integer-only setters below (setCarNum, setLevel, setTypeNumber, setNumber,
     * setSeats, setCapacity, setTotal, setSeatNum), an int argument is boxed and then unboxed, and
     * a null Integer throws NullPointerException.
     */
    public void setTypeValue(Integer typeValue) { this.typeValue = typeValue; }
    public String getZhuanCheFlag() { return zhuanCheFlag; }
    public void setZhuanCheFlag(String zhuanCheFlag) { this.zhuanCheFlag = zhuanCheFlag; }
    public String getCartypeid() { return cartypeid; }
    public String getCartypename() { return cartypename; }
    public String getIsZhuanche() { return isZhuanche; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public void setSelectNum(int selectNum) { this.selectNum = selectNum; }
    /**
     * Example: with id "3" and carTypeId unset it returns "3"; after setCarTypeId("9") it returns
     * "9".
     */
    public String getCarTypeId() { return carTypeId != null ? carTypeId : id; }
    public void setCarTypeId(String carTypeId) { this.carTypeId = carTypeId; }
    public String getCarName() { return carName; }
    public void setCarName(String carName) { this.carName = carName; }
    public String getCarModel() { return carModel; }
    public void setCarModel(String carModel) { this.carModel = carModel; }
    public String getUnitName() { return unitName; }
    public void setUnitName(String unitName) { this.unitName = unitName; }
    public int getCarNum() { return carNum; }
    public void setCarNum(Integer carNum) { this.carNum = carNum; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public String getZhuancheFlag() { return zhuancheFlag; }
    public void setZhuancheFlag(String zhuancheFlag) { this.zhuancheFlag = zhuancheFlag; }
    public String getCarTypeName() { return carTypeName; }
    public void setCarTypeName(String carTypeName) { this.carTypeName = carTypeName; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getAvailable() { return available; }
    public void setAvailable(String available) { this.available = available; }
    public String getServerTypeId() { return serverTypeId; }
    public void setServerTypeId(String serverTypeId) { this.serverTypeId = serverTypeId; }
    public String getLevelName() { return levelName; }
    public void setLevelName(String levelName) { this.levelName = levelName; }
    public int getLevel() { return level; }
    public void setLevel(Integer level) { this.level = level; }
    public String getZhuanChe() { return zhuanChe; }
    public void setZhuanChe(String zhuanChe) { this.zhuanChe = zhuanChe; }
    public String getIsZhuanChe() { return isZhuanChe; }
    public String getTypeInfo() { return typeInfo; }
    public void setTypeInfo(String typeInfo) { this.typeInfo = typeInfo; }
    public int getTypeNumber() { return typeNumber; }
    public void setTypeNumber(Integer typeNumber) { this.typeNumber = typeNumber; }
    public String getSignId() { return signId; }
    public void setSignId(String signId) { this.signId = signId; }
    public int getCarLevel() { return carLevel; }
    public void setCarLevel(int carLevel) { this.carLevel = carLevel; }
    public String getCarKind() { return carKind; }
    public void setCarKind(String carKind) { this.carKind = carKind; }
    public String getPlateName() { return plateName; }
    public void setPlateName(String plateName) { this.plateName = plateName; }
    public String getKindId() { return kindId; }
    public void setKindId(String kindId) { this.kindId = kindId; }
    public String getModelId() { return modelId; }
    public void setModelId(String modelId) { this.modelId = modelId; }
    public String getPlateNo() { return plateNo; }
    public void setPlateNo(String plateNo) { this.plateNo = plateNo; }
    public String getUseTime() { return useTime; }
    public void setUseTime(String useTime) { this.useTime = useTime; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public int getAmount() { return amount; }
    /**
     * Both overloads write the same int; an int argument picks the int overload and a boxed one
     * picks the Integer overload, which throws on null.
     */
    public void setAmount(Integer amount) { this.amount = amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public String getSpecialCarFlag() { return specialCarFlag; }
    public void setSpecialCarFlag(String specialCarFlag) { this.specialCarFlag = specialCarFlag; }
    public String getFlagZc() { return flagZc; }
    public void setFlagZc(String flagZc) { this.flagZc = flagZc; }
    public String getPreStr() { return preStr; }
    public void setPreStr(String preStr) { this.preStr = preStr; }
    public String getSignName() { return signName; }
    public void setSignName(String signName) { this.signName = signName; }
    public int getNumber() { return number; }
    public void setNumber(Integer number) { this.number = number; }
    public int getSeats() { return seats; }
    public void setSeats(Integer seats) { this.seats = seats; }
    public void setUseType(int useType) { this.useType = useType; }
    public String getHasZhuanche() { return hasZhuanche; }
    public void setHasZhuanche(String hasZhuanche) { this.hasZhuanche = hasZhuanche; }
    public String getCarNumber() { return carNumber; }
    public void setCarNumber(String carNumber) { this.carNumber = carNumber; }
    public String getCarInfo() { return carInfo; }
    public void setCarInfo(String carInfo) { this.carInfo = carInfo; }
    public String getCarTypeLabel() { return carTypeLabel; }
    public void setCarTypeLabel(String carTypeLabel) { this.carTypeLabel = carTypeLabel; }
    public String getCarTypeCode() { return carTypeCode; }
    public void setCarTypeCode(String carTypeCode) { this.carTypeCode = carTypeCode; }
    public void setState(int state) { this.state = state; }
    public String getSelectedNum() { return selectedNum; }
    public String getCarTypeDetail() { return carTypeDetail; }
    public void setCarTypeDetail(String carTypeDetail) { this.carTypeDetail = carTypeDetail; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public void setMode(int mode) { this.mode = mode; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public void setStatus(int status) { this.status = status; }
    public String getCarTypeNum() { return carTypeNum; }
    public void setCarTypeNum(String carTypeNum) { this.carTypeNum = carTypeNum; }
    public String getCarBrand() { return carBrand; }
    public void setCarBrand(String carBrand) { this.carBrand = carBrand; }
    public String getCarType() { return carType; }
    /**
     * The same text conversion as setCategory(Integer): a null Integer stores the text "null".
     */
    public void setCarType(Integer carType) { this.carType = String.valueOf(carType); }
    public void setCarType(String carType) { this.carType = carType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /**
     * The int overload cannot receive null, so it stores the decimal text, e.g. 2 becomes "2" and
     * -1 becomes "-1".
     */
    public void setType(int type) { this.type = String.valueOf(type); }
    public int getCapacity() { return capacity; }
    public void setCapacity(Integer capacity) { this.capacity = capacity; }
    public int getTotal() { return total; }
    public void setTotal(Integer total) { this.total = total; }
    public String getCartypeprice() { return cartypeprice; }
    public String getCarTypeDesc() { return carTypeDesc; }
    public void setCarTypeDesc(String carTypeDesc) { this.carTypeDesc = carTypeDesc; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getPlate() { return plate; }
    public void setPlate(String plate) { this.plate = plate; }
    public String getDedicated() { return dedicated; }
    public void setDedicated(String dedicated) { this.dedicated = dedicated; }
    public void setCheckState(int checkState) { this.checkState = checkState; }
    public String getIsSpecial() { return isSpecial; }
    public void setIsSpecial(String isSpecial) { this.isSpecial = isSpecial; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getPriceUnit() { return priceUnit; }
    public void setPriceUnit(String priceUnit) { this.priceUnit = priceUnit; }
    public int getSeatNum() { return seatNum; }
    /**
     * Last of the Integer-only setters; seatNum is separate from seats and capacity, and each is
     * set only through its own setter or JSON key.
     */
    public void setSeatNum(Integer seatNum) { this.seatNum = seatNum; }
}
