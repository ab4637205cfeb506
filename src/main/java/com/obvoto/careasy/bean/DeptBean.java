/*
 * Read-only view of a department: its id and name, the name and number of the organisation it
 * belongs to, and a separate id.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 部门（id、名称、所属单位）。 */
public class DeptBean implements Serializable {
    private String organname;
    private String deptname;
    private String deptid;
    private String organno;
    /**
     * Kept apart from deptid; getId and getDeptid return different fields.
     */
    private String id;
    public String getOrganname() { return organname; }
    public String getDeptname() { return deptname; }
    public String getDeptid() { return deptid; }
    public String getOrganno() { return organno; }
    public String getId() { return id; }
}
