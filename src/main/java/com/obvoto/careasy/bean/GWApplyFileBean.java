/*
 * Describes one attachment of an official vehicle request by category, file name and address, each
 * a string with plain accessors.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 公务用车申请的附件：分类、文件名与地址
 */
public class GWApplyFileBean implements Serializable {

	/**
	 * The category is free text, and no set of allowed values is enforced here.
	 */
	private String type;
	private String name;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
