/*
 * Describes one service entry with an int id, a name and an int image id. ServiceItemAdapter
 * passes the image id to setImageResource and uses the id as the row id.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 私务出行首页的服务入口: 序号、名称、图标
 */
public class BaseServiceBean implements Serializable {

    private int id;
    private String name;
    private int imgid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgid() {
        return imgid;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }
}
