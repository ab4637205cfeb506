/*
 * Fills the same busdetails row layout as BusDetailsAdapter, but from BusStation objects, showing
 * the station number and station name.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.model.BusStation;

import java.util.List;

/**
 * 班车停靠站列表: 序号与站名
 */
public class BusStationAdapter extends RowAdapter<BusStation> {

    /**
     * Takes a raw List, so the element type is only checked when bind receives each item as a
     * BusStation.
     */
    public BusStationAdapter(Context context, List list) {
        super(context, list, R.layout.car_easy_busdetails_item);
    }

    @Override
    protected void bind(View row, BusStation station) {
        ((TextView) row.findViewById(R.id.num)).setText(station.getStationNo());
        ((TextView) row.findViewById(R.id.locationname)).setText(station.getStationName());
    }
}
