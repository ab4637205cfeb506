/*
 * Holds one carousel item: its name and its image address, both strings with plain accessors.
 */
package com.obvoto.careasy.bean;

import java.io.Serializable;

/**
 * 首页轮播图一项: 名称和图片地址
 */
public class DotBean implements Serializable {

    private String adName;
    /**
     * Stored as given; nothing here checks that it is a valid address.
     */
    private String imgUrl;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
