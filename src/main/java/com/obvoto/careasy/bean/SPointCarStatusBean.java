/*
 * Holds just the plate number of one car listed in a service point's car status.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 服务网点的车辆状态：车牌号
 */
public class SPointCarStatusBean implements Serializable {

	private String carno;

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

}
