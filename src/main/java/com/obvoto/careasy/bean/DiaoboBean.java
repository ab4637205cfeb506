/*
 * Holds one vehicle transfer record as strings: the transfer number and deploy id, the receiving
 * rental company, the time and place, the requested car type and count, and the chosen car plate
 * and driver. Every field has a plain getter and setter, and no value is checked or converted.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 调拨单：调拨编号、调入单位、时间、地点、车型与数量、所派车辆与司机
 */
public class DiaoboBean implements Serializable {

	private String cartype;
	/**
	 * The requested count is text, so a caller must parse it before comparing it with the number
	 * of cars picked.
	 */
	private String cartypenum;
	private String deployid;
	private String diaobono;
	private String location;
	private String rentcompany;
	/**
	 * The chosen plate and driver are separate strings, and nothing here ties one to the other.
	 */
	private String selectcarno;
	private String selectdriver;
	private String time;

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getCartypenum() {
		return cartypenum;
	}

	public void setCartypenum(String cartypenum) {
		this.cartypenum = cartypenum;
	}

	public String getDeployid() {
		return deployid;
	}

	public void setDeployid(String deployid) {
		this.deployid = deployid;
	}

	public String getDiaobono() {
		return diaobono;
	}

	public void setDiaobono(String diaobono) {
		this.diaobono = diaobono;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRentcompany() {
		return rentcompany;
	}

	public void setRentcompany(String rentcompany) {
		this.rentcompany = rentcompany;
	}

	public String getSelectcarno() {
		return selectcarno;
	}

	public void setSelectcarno(String selectcarno) {
		this.selectcarno = selectcarno;
	}

	public String getSelectdriver() {
		return selectdriver;
	}

	public void setSelectdriver(String selectdriver) {
		this.selectdriver = selectdriver;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
