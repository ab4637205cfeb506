/*
 * Models one node of a department tree. Each node holds an id, a name and a list of child nodes of
 * the same type, so the tree can nest to any depth.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 部门树的一个节点：编号、名称和下级部门。 */
public class DeptBaseBean implements Serializable {
    private String deptId;
    private String deptName;
    /**
     * Stays null until set, so a node with no assigned children has no list rather than an empty
     * one, and code walking the tree must check for null.
     */
    private ArrayList<DeptBaseBean> childList;

    public String getDeptId() { return deptId; }
    public void setDeptId(String deptId) { this.deptId = deptId; }
    public String getDeptName() { return deptName; }
    public void setDeptName(String deptName) { this.deptName = deptName; }
    public ArrayList<DeptBaseBean> getChildList() { return childList; }
    /**
     * Stores the given list reference itself, so later changes made through that list show up in
     * this node.
     */
    public void setChildList(ArrayList<DeptBaseBean> childList) { this.childList = childList; }
}
