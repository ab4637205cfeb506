/*
 * Pairs a person's id and name with a flag that records whether the entry is selected.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 人员（id、姓名）及是否选中。 */
public class ConstantBean implements Serializable {
    private String id;
    private String realname;
    /**
     * Starts false, so a new entry counts as not selected until setFlag(true) is called.
     */
    private boolean flag;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRealname() { return realname; }
    public void setRealname(String realname) { this.realname = realname; }
    public boolean isFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
}
