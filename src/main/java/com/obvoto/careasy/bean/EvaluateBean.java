/*
 * Holds one comment: who added it, its text and date, and the ids addOrganid and toOrganid. All
 * fields are public, have matching accessors and are not checked.
 */
package com.obvoto.careasy.bean;

/**
 *评论bean详情
 */

public class EvaluateBean{

    /**
     * An int, so an unset value reads 0 rather than null. Code cannot tell 0 apart from a missing
     * id.
     */
    public int addOrganid;
    public String addUsername;
    public String content;
    public String date;
    public int toOrganid;
	    public int getAddOrganid() {
        return addOrganid;
    }
    public void setAddOrganid(int addOrganid) {
        this.addOrganid = addOrganid;
    }
    public int getToOrganid() {
        return toOrganid;
    }
    public void setToOrganid(int toOrganid) {
        this.toOrganid = toOrganid;
    }
    public String getAddUsername() {
        return addUsername;
    }
    public void setAddUsername(String addUsername) {
        this.addUsername = addUsername;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
}
