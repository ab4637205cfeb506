/*
 * Mutable holder of a service-point driver's name and phone, both Strings, each with a matching
 * getter and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 服务网点的司机：姓名与电话
 */
public class SpointDriverBean implements Serializable {

	private String phone;
	private String realname;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

}
