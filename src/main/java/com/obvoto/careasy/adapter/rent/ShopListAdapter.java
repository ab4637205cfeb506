/*
 * Lists shops through HeaderListAdapter, labeling each by its store name and passing every row
 * click to the listener given at construction.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.bean.ShopBean;

import java.util.List;

/**
 * 自驾选门店: 按区县排列的门店
 */
public class ShopListAdapter extends HeaderListAdapter<ShopBean> {

    /**
     * Receives the clicked row's view and its position in the list.
     */
    public interface OnShopClickListener {
        void onShopClick(View view, int position);
    }

    private final OnShopClickListener listener;

    public ShopListAdapter(Context context, List<ShopBean> shops, OnShopClickListener listener) {
        super(context, shops);
        this.listener = listener;
    }

    @Override
    String nameOf(ShopBean shop) {
        return shop.getStorename();
    }

    @Override
    void onClick(View view, int position) {
        listener.onShopClick(view, position);
    }
}
