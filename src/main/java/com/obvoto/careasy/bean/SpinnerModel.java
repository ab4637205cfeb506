/*
 * Read-only row for a drop-down list with id, real name, phone, department name and a separate
 * name field, each exposed only through a getter.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 下拉选择的人员/部门项（id、姓名、电话、部门）。 */
public class SpinnerModel implements Serializable {
    private String deptname;
    private String id;
    private String realname;
    private String phone;
    private String name;
    public String getDeptname() { return deptname; }
    public String getId() { return id; }
    public String getRealname() { return realname; }
    public String getPhone() { return phone; }
    public String getName() { return name; }
}
