/*
 * Binds each route stop to the busdetails row layout through RowAdapter's bind hook, showing the
 * stop's number and its location name.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.ScheduledBusLineModel;

import java.util.List;

/**
 * 班车线路站点列表: 序号与站点名称
 */
public class BusDetailsAdapter extends RowAdapter<ScheduledBusLineModel> {

    public BusDetailsAdapter(Context context, List<ScheduledBusLineModel> data) {
        super(context, data, R.layout.car_easy_busdetails_item);
    }

    @Override
    protected void bind(View row, ScheduledBusLineModel model) {
        ((TextView) row.findViewById(R.id.num)).setText(model.getNum());
        ((TextView) row.findViewById(R.id.locationname)).setText(model.getLocationname());
    }
}
