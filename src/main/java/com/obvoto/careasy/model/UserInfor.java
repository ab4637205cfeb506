/*
 * Holds one user's profile and account strings and passes them between Android components through
 * Parcelable. writeToParcel and UserInfor(Parcel) handle the fields in one shared order, which
 * starts userId, userName, userPhone, userEmail, userRole and ends with userDept, and CREATOR
 * builds instances through that constructor. Apart from userRole, which has no accessor, each
 * field has a getter and setter that store and return the string unchanged, with no checks,
 * defaults or conversions.
 */
package com.obvoto.careasy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User record passed as a Parcelable. All twenty-five String fields occupy a slot in the parcel,
 * and every slot holds text or null.
 */
public class UserInfor implements Parcelable {
    /**
     * userId, userName, userPhone and userEmail are the first four parcel values, in this order.
     */
    String userId;
    String userName;
    String userPhone;
    String userEmail;

    /**
     * userRole has no getter or setter, so within this class it only receives a value from the
     * parcel constructor, as the fifth value.
     */
    String userRole;

    public String getUserDept() {
        return userDept;
    }

    public void setUserDept(String userDept) {
        this.userDept = userDept;
    }

    String userDept;

    public String getUserPost() {
        return userPost;
    }

    public void setUserPost(String userPost) {
        this.userPost = userPost;
    }

    String userPost;

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    String userGender;

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    String userBirthday;

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    String userAddress;

    public String getUserCardNo() {
        return userCardNo;
    }

    public void setUserCardNo(String userCardNo) {
        this.userCardNo = userCardNo;
    }

    String userCardNo;

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    String userCompany;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    String userStatus;

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    String userLevel;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    String userType;

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    String userRemark;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    String userToken;

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    String userAvatar;

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    String userNickname;

    public String getUserRegion() {
        return userRegion;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    String userRegion;
    String userCode;
    String userCreateTime;

    public String getUserUpdateTime() {
        return userCreateTime;
    }

    public void setUserUpdateTime(String userUpdateTime) {
        this.userCreateTime = userUpdateTime;
    }

    public String getUserCreateTime() {
        return userUpdateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userUpdateTime = userCreateTime;
    }

    String userUpdateTime;

    public String getUserLoginName() {
        return userLoginName;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    String userLoginName;

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * userPassword and userLoginName are written sixth and seventh, straight after userRole, even
     * though they are declared last.
     */
    String userPassword;
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }


    /**
     * Returns 0 because only Strings are written and no special objects such as file descriptors.
     */
    @Override
    public int describeContents(){
        return 0;
    }

    /**
     * After the first five fields the write order runs roughly in reverse of the declarations,
     * from userPassword back to userDept, so edits must follow this method rather than the field
     * list; the parcel constructor mirrors it value for value, and flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userPhone);
        dest.writeString(userEmail);
        dest.writeString(userRole);
        dest.writeString(userPassword);
        dest.writeString(userLoginName);
        dest.writeString(userUpdateTime);
        // userUpdateTime is written before userCreateTime, the reverse of their declaration order,
        // and the constructor reads them in the same order.
        dest.writeString(this.userCreateTime);
        dest.writeString(userCode);
        dest.writeString(userNickname);
        dest.writeString(userRegion);
        dest.writeString(userAvatar);
        dest.writeString(userToken);
        dest.writeString(userRemark);
        dest.writeString(userType);
        dest.writeString(userLevel);
        dest.writeString(userStatus);
        dest.writeString(userCompany);
        dest.writeString(userAddress);
        dest.writeString(userCardNo);
        dest.writeString(userGender);
        dest.writeString(userBirthday);
        dest.writeString(userPost);
        dest.writeString(userDept);

    }

    /**
     * Leaves every field null.
     */
    public UserInfor(){
    }

    /**
     * Reads the values back in writeToParcel's order; because Parcel keeps no names, adding a
     * field means inserting it at the same position in both methods.
     */
    public UserInfor(Parcel in){
        userId = in.readString();
        userName = in.readString();
        userPhone = in.readString();
        userEmail = in.readString();
        userRole = in.readString();
        userPassword = in.readString();
        userLoginName = in.readString();
        userUpdateTime = in.readString();
        userCreateTime = in.readString();
        userCode = in.readString();
        userNickname = in.readString();
        userRegion = in.readString();
        userAvatar = in.readString();
        userToken = in.readString();
        userRemark = in.readString();
        userType = in.readString();
        userLevel = in.readString();
        userStatus = in.readString();
        userCompany = in.readString();
        userAddress = in.readString();
        userCardNo = in.readString();
        userGender = in.readString();
        userBirthday = in.readString();
        userPost = in.readString();
        userDept = in.readString();

    }
    /**
     * Android looks up this static field by name; createFromParcel delegates to the parcel
     * constructor and newArray returns an all-null array of the given size.
     */
    public static final Creator CREATOR = new Creator() {
        public UserInfor createFromParcel(Parcel in) {
            return new UserInfor(in);
        }
        public UserInfor[] newArray(int size) {
            return new UserInfor[size];
        }
    };

}
