/*
 * A Serializable bean, so it can travel in an Intent or Bundle. The plate, status and GPS device
 * number are free strings with no checks.
 */
package com.obvoto.careasy.model;

import java.io.Serializable;

/**
 * 维修中的车辆：车牌、状态、GPS 设备号（查看位置时用）
 */
public class CarStatusModel implements Serializable {

	private String carno;
	private String status;
	private String gpsDevice;

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGpsDevice() {
		return gpsDevice;
	}

	public void setGpsDevice(String gpsDevice) {
		this.gpsDevice = gpsDevice;
	}
}
