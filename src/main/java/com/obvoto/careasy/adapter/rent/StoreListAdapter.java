/*
 * Shows each store as its name and address joined by two spaces, and highlights it in
 * NameListAdapter's selected color when the store's own selected flag is set.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;

import com.obvoto.careasy.bean.StoreBean;

import java.util.List;

/**
 * 某区县的自驾门店: 门店名和地址
 */
public class StoreListAdapter extends NameListAdapter<StoreBean> {

    public StoreListAdapter(Context context, List<StoreBean> stores) {
        super(context, stores);
    }

    @Override
    String nameOf(StoreBean store) {
        return store.getStoreName() + "  " + store.getAddress();
    }

    @Override
    boolean isSelected(StoreBean store) {
        return store.isSelected();
    }
}
