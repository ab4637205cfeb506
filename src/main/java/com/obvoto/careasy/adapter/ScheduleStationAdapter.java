package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.bean.ScheduledBusLineModel;

import java.util.List;

/**
 * 班车线路的站点列表：序号与站点名
 */
public class ScheduleStationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ScheduledBusLineModel> listData;

	public ScheduleStationAdapter(Context context, List<ScheduledBusLineModel> mData) {
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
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
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		ScheduledBusLineModel model = listData.get(position);
		((TextView) convertView).setText(model.getNum() + ". " + model.getLocationname());
		return convertView;
	}
}
