/*
 * Read-only car type record of four strings; with getters only and no constructor, its fields can
 * be set only through reflection-based deserialization.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 收费车型（id、代码、名称）。 */
public class CarTypeInfor implements Serializable {
    private String typename;
    private String id;
    private String name;
    private String code;
    public String getTypename() { return typename; }
    public String getId() { return id; }
    public String getName() { return name; }
    public String getCode() { return code; }
}
