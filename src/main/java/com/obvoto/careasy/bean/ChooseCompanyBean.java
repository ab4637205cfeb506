/*
 * Pairs an id and organname string with a boolean flag that defaults to false until setFlag is
 * called; Serializable, so instances can be written with Java object serialization.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

public class ChooseCompanyBean implements Serializable{
    private String id;
    private String organname;
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getOrganname() {
        return organname;
    }

    public void setOrganname(String organname) {
        this.organname = organname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
