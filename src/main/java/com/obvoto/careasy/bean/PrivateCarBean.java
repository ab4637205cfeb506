package com.obvoto.careasy.bean;

/**
 * 私车公用中登记的私车: 车辆 id、车牌(carNumber, 同 carno)、车型名称和车辆图片, 以及选择状态和数量
 */
public class PrivateCarBean extends CarTypeModel {

    private String carImg;

    public String getCarImg() {
        return carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }
}
