/*
 * Holds one row of the driver status list: driver id, name, phone and current car plate, each with
 * plain accessors.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 司机状态列表的一行：司机编号、姓名、电话、当前车辆
 */
public class PublicCarDriverInfo implements Serializable {

	/**
	 * The plate is stored independently of the driver id, and nothing here checks that they match.
	 */
	private String carno;
	private String drivername;
	private String id;
	private String phone;

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getDrivername() {
		return drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
