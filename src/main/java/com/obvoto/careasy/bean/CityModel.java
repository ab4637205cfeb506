/*
 * Carries one city's name, numeric code and string id, each with a plain getter and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 城市（id、名称、代码）。 */
public class CityModel implements Serializable {
    private String name;
    private int code;
    private String id;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    /** 地区编号，如 "0100102100"（前导 0 要保留）。 */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /**
     * String.valueOf drops leading zeros, so 100102100 becomes "100102100". An id such as
     * "0100102100" must therefore go through the String setter.
     */
    public void setId(int id) { this.id = String.valueOf(id); }
}
