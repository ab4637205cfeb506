/*
 * A read-only id and name pair with no setters or constructor arguments.
 */
package com.obvoto.careasy.model;

/** 可租车的城市（id 为区域编码）。 */
public class CityRentModel {
	private String id;
	private String name;

	public String getId() { return id; }
	public String getName() { return name; }
}
