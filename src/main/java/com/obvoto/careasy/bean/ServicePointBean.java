/*
 * Holds a service station's id and name, both read-only, plus a flag that is the one field that
 * can be set after creation and starts false.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/** 服务站点。 */
public class ServicePointBean implements Serializable {
    private String stationname;
    private String id;
    private boolean flag;
    public String getStationname() { return stationname; }
    public String getId() { return id; }
    public boolean isFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
}
