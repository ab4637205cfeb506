/*
 * Single-field holder for an image address, with no check on the value.
 */
package com.obvoto.careasy.weibao.bean;

/**
 * 图片九宫格的一张图: 地址
 */
public class ImageDetailBean {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
