package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.ScheduledBusLineModel;

import java.util.List;

/**
 * 班车线路站点列表: 序号与站点名称
 */
public class BusDetailsAdapter extends BaseAdapter {

    private Context mContext;
    private List<ScheduledBusLineModel> listData;

    public BusDetailsAdapter(Context context, List<ScheduledBusLineModel> data) {
        mContext = context;
        listData = data;
    }

    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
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
        ScheduledBusLineModel model = listData.get(position);
        ((TextView) convertView.findViewById(R.id.num)).setText(model.getNum());
        ((TextView) convertView.findViewById(R.id.locationname)).setText(model.getLocationname());
        return convertView;
    }
}
