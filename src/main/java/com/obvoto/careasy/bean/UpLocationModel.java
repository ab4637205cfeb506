/*
 * Mutable holder of one pickup address string, with a getter and setter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 常用上车地点。 */
public class UpLocationModel implements Serializable {
    private String address;
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
