package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.model.BusStation;

import java.util.List;

/**
 * 班车停靠站列表: 序号与站名
 */
public class BusStationAdapter extends BaseAdapter {

    private Context mContext;
    private List mList;

    public BusStationAdapter(Context context, List list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_easy_busdetails_item, null);
        }
        BusStation station = (BusStation) mList.get(position);
        ((TextView) convertView.findViewById(R.id.num)).setText(station.getStationNo());
        ((TextView) convertView.findViewById(R.id.locationname)).setText(station.getStationName());
        return convertView;
    }
}
