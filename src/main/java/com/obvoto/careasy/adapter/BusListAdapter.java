package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.model.ScheduledBus;

import java.util.List;

/**
 * 班车线路列表: 名称与车牌, 上下班时间与站点
 */
public class BusListAdapter extends BaseAdapter {

    private Context mContext;
    private List mList;

    public BusListAdapter(Context context, List list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, null);
        }
        ScheduledBus bus = (ScheduledBus) mList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bus.getBusname() + "  " + bus.getCarno());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(bus.getWorktime() + "/" + bus.getHometime()
                + "  " + bus.getStation().replace("|", " → "));
        return convertView;
    }
}
