/*
 * Mutable repair-shop record: five String fields plus a boolean flag, each with a getter and
 * setter, so an instance can be built in code as well as parsed.
 */
package com.obvoto.careasy.bean.weibaobean;

import java.io.Serializable;

/**
 * 维修厂: id、名称、地址、电话、图片, flag 为是否选中
 */
public class WeiBaoCompanyBean implements Serializable {

    private String id;
    private String organname;
    private String address;
    private String phone;
    /**
     * Kept as a String, not an image, so loading the picture is left to callers.
     */
    private String pic;
    /**
     * A primitive, so it starts false on every new instance and never reads as null.
     */
    private boolean flag;

    public String getId() {
        return id;
    }

    public String getOrganname() {
        return organname;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrganname(String organname) {
        this.organname = organname;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
