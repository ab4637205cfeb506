/*
 * Holds one pricing category as an id and a display name, with plain accessors.
 */
package com.obvoto.careasy.bean;

/**
 * 计价类别（按计费车型或合作租赁公司取得）：id 与名称
 */
public class PriceTypeModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
