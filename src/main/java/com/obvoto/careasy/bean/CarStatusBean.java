/*
 * Holds one row of car status as four strings (id, plate number, status and driver name), with
 * plain accessors and no checks; status is kept as received text.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 车辆状态列表的一行：车辆编号、车牌、状态、当前司机
 */
public class CarStatusBean implements Serializable {

	private String carno;
	private String drivername;
	private String id;
	private String status;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
