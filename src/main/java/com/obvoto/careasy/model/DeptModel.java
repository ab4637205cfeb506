/*
 * Fields are fixed at construction. Nothing checks that phone is set only for people.
 */
package com.obvoto.careasy.model;

/** 部门或部门下的人员（下拉框的一项）：编号、名称、人员的电话。 */
public class DeptModel {
    private String id;
    private String name;
    private String phone;

    public DeptModel(String id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
}
