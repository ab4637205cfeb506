/*
 * Oil card with an id and a card number, both exposed only through getters.
 */
package com.obvoto.careasy.refueling.main.bean;

/**
 * 油卡
 */
public class CardBean {
    private String oilCardId;
    private String cardNo;

    public String getOilCardId() {
        return oilCardId;
    }

    public String getCardNo() {
        return cardNo;
    }
}
