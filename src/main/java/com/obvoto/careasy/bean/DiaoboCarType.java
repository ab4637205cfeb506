/*
 * Describes one car offered for a transfer: its id, plate, car type name, bound driver's id and
 * name, an image and a selection flag. Getters and setters pass values through unchanged.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 调拨时可选的车辆：车牌、车型、绑定司机、图片，是否选中
 */
public class DiaoboCarType implements Serializable {

	private String carid;
	private String carno;
	private String cartypename;
	/**
	 * The driver id and name are stored on the car item itself, so each car carries its own
	 * driver.
	 */
	private String driverid;
	private String drivername;
	private String img;
	/**
	 * Defaults to false, so every new item starts unselected until setSelected(true) is called.
	 */
	private boolean selected;

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getCartypename() {
		return cartypename;
	}

	public void setCartypename(String cartypename) {
		this.cartypename = cartypename;
	}

	public String getDriverid() {
		return driverid;
	}

	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}

	public String getDrivername() {
		return drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
