/*
 * Binds scheduled buses to the system two-line row. The name and car number go on the top line;
 * the work and home times plus the station list go below.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.model.ScheduledBus;

import java.util.List;

/**
 * 班车线路列表: 名称与车牌, 上下班时间与站点
 */
public class BusListAdapter extends RowAdapter<ScheduledBus> {

    public BusListAdapter(Context context, List list) {
        super(context, list, android.R.layout.simple_list_item_2);
    }

    /**
     * Stations stored as "A|B|C" display as "A → B → C", after the times, for example
     * "08:00/17:30".
     */
    @Override
    protected void bind(View row, ScheduledBus bus) {
        ((TextView) row.findViewById(android.R.id.text1)).setText(bus.getBusname() + "  " + bus.getCarno());
        ((TextView) row.findViewById(android.R.id.text2)).setText(bus.getWorktime() + "/" + bus.getHometime()
                + "  " + bus.getStation().replace("|", " → "));
    }
}
