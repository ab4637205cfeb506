/*
 * Read-only holder of a reviewer's id and real name; it has no setters.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 审核员（id、姓名）。 */
public class ShenheyuanBean implements Serializable {
    private String realname;
    private String id;
    public String getRealname() { return realname; }
    public String getId() { return id; }
}
