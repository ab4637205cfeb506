/*
 * Shows each station as one text line of its number and name, using the platform's simple list
 * item.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.bean.ScheduledBusLineModel;

import java.util.List;

/**
 * 班车线路的站点列表：序号与站点名
 */
public class ScheduleStationAdapter extends RowAdapter<ScheduledBusLineModel> {

    public ScheduleStationAdapter(Context context, List<ScheduledBusLineModel> mData) {
        super(context, mData, android.R.layout.simple_list_item_1);
    }

    /**
     * The row is cast straight to TextView because the root of simple_list_item_1 is a TextView.
     * Example: num 3 and name "Gate" give "3. Gate".
     */
    @Override
    protected void bind(View row, ScheduledBusLineModel model) {
        ((TextView) row).setText(model.getNum() + ". " + model.getLocationname());
    }
}
