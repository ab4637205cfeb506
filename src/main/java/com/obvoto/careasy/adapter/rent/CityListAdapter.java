/*
 * City picker list built on HeaderListAdapter. setHeaderView and setHotCityView each append a
 * header, and headers appear in call order, so calling setHeaderView first puts it above the hot
 * cities. Calling either one twice adds a second header. City taps reach the listener with the
 * city's index in the full list, even while filtered.
 */
package com.obvoto.careasy.adapter.rent;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.bean.LocalCityBean;

import java.util.List;

/**
 * 自驾选城市: 页头(搜索和定位城市)、热门城市格子, 之后按首字母排列的城市
 */
public class CityListAdapter extends HeaderListAdapter<LocalCityBean> {

    public interface OnCityClickListener {
        void onCityClick(View view, int position);
    }

    private final OnCityClickListener listener;

    public CityListAdapter(Context context, List<LocalCityBean> cities, OnCityClickListener listener) {
        super(context, cities);
        this.listener = listener;
    }

    public void setHeaderView(View view) {
        addHeader(view);
    }

    public void setHotCityView(View view) {
        addHeader(view);
    }

    @Override
    String nameOf(LocalCityBean city) {
        return city.getCityName();
    }

    @Override
    void onClick(View view, int position) {
        listener.onCityClick(view, position);
    }
}
