/*
 * Holds one vehicle position sample as twelve Strings that can only be written: the class has
 * setters but no getters, so its values leave the object only through reflection or serialization,
 * such as Gson's toJson or Java serialization.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.io.Serializable;

/** 车辆位置点（维保轨迹）。 */
public class PointBean implements Serializable {
    private String time;
    private String longitude;
    private String latitude;
    private String direction;
    private String carno;
    private String status;
    private String speed;
    private String location;
    private String carsign;
    private String addUserName;
    private String usersNameStr;
    /**
     * A single String, so any list of points must already be encoded as text before it is passed
     * to setGpslist.
     */
    private String gpslist;
    public void setTime(String time) { this.time = time; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setDirection(String direction) { this.direction = direction; }
    public void setCarno(String carno) { this.carno = carno; }
    public void setStatus(String status) { this.status = status; }
    public void setSpeed(String speed) { this.speed = speed; }
    public void setLocation(String location) { this.location = location; }
    public void setCarsign(String carsign) { this.carsign = carsign; }
    public void setAddUserName(String addUserName) { this.addUserName = addUserName; }
    public void setUsersNameStr(String usersNameStr) { this.usersNameStr = usersNameStr; }
    public void setGpslist(String gpslist) { this.gpslist = gpslist; }
}
