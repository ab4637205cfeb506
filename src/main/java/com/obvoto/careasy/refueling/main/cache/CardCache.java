/*
 * Process-wide singleton holding the current oil card list. Both setters replace the held list
 * with the one passed, and getCards returns that same list object.
 */
package com.obvoto.careasy.refueling.main.cache;

import com.obvoto.careasy.refueling.main.bean.CardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 油卡缓存：审核列表与详情取回后写入，同意对话框选卡时读取
 */
public class CardCache {

    private static final CardCache INSTANCE = new CardCache();

    private List<CardBean> cards = new ArrayList<CardBean>();

    public static CardCache getInstance() {
        return INSTANCE;
    }

    public void setCardList(List<CardBean> list) {
        // A null list becomes a fresh empty list, so getCards never returns null.
        cards = list == null ? new ArrayList<CardBean>() : list;
    }

    public void setCards(List<CardBean> list) {
        setCardList(list);
    }

    public List<CardBean> getCards() {
        return cards;
    }
}
