/*
 * Shows provinces or cities one per row in the system single-line layout, whose root view is
 * itself a TextView, so bind casts the row directly.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.bean.CityModel;

import java.util.List;

/**
 * 省份/城市列表: 每行一个名称
 */
public class CityAdapter extends RowAdapter<CityModel> {

    public CityAdapter(Context context, List list) {
        super(context, list, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void bind(View row, CityModel city) {
        ((TextView) row).setText(city.getName());
    }
}
