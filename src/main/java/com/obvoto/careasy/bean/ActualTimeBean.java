/*
 * Holds one car's entry for a live position view: plate and type, coordinates and location text,
 * time and status, driver and receiver contacts, and trip details. Every field is a String with a
 * plain getter and setter and no validation or conversion, so numeric values such as the
 * coordinates stay text until a reader parses them. Being Serializable, an instance can be put
 * whole into an Intent or Bundle, which works because every field is a String.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 实时位置地图上的一辆车：车牌、位置、时间、状态、司机与订单信息
 */
public class ActualTimeBean implements Serializable {

	private String applyCarid;
	private String carno;
	private String cartype;
	private String downplace;
	private String driverimg;
	private String drivername;
	private String driverphone;
	private String groupIds;
	/**
	 * A flag held as text rather than boolean, so a reader has to compare strings to test it.
	 */
	private String isyourcar;
	private String jiedai_name;
	private String jiedai_phone;
	/**
	 * Kept as text; a blank or non-numeric value is accepted here and fails only where a caller
	 * parses it, for example with Double.parseDouble.
	 */
	private String latitude;
	private String location;
	/**
	 * Stored unparsed like latitude, and set independently of it, so one of the pair may be null
	 * while the other is set.
	 */
	private String longitude;
	private String message;
	private String nickname;
	private String reason;
	private String result;
	private String startusetime;
	/**
	 * Stored exactly as received; no set of allowed values is enforced here.
	 */
	private String status;
	/**
	 * Stays in whatever text format it arrives in; nothing here parses or compares it.
	 */
	private String time;
	private String upplace;

	public String getApplyCarid() {
		return applyCarid;
	}

	public void setApplyCarid(String applyCarid) {
		this.applyCarid = applyCarid;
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

	public String getDownplace() {
		return downplace;
	}

	public void setDownplace(String downplace) {
		this.downplace = downplace;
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

	public String getDriverphone() {
		return driverphone;
	}

	public void setDriverphone(String driverphone) {
		this.driverphone = driverphone;
	}

	public String getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}

	public String getIsyourcar() {
		return isyourcar;
	}

	public void setIsyourcar(String isyourcar) {
		this.isyourcar = isyourcar;
	}

	public String getJiedai_name() {
		return jiedai_name;
	}

	public void setJiedai_name(String jiedai_name) {
		this.jiedai_name = jiedai_name;
	}

	public String getJiedai_phone() {
		return jiedai_phone;
	}

	public void setJiedai_phone(String jiedai_phone) {
		this.jiedai_phone = jiedai_phone;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getStartusetime() {
		return startusetime;
	}

	public void setStartusetime(String startusetime) {
		this.startusetime = startusetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUpplace() {
		return upplace;
	}

	public void setUpplace(String upplace) {
		this.upplace = upplace;
	}

}
