package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.model.CarStatusModel;

import java.util.List;

/**
 * 维修车辆列表：车牌号与状态，点一行查看车辆位置
 */
public class CarWaitStatusAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CarStatusModel> listData;

	public CarWaitStatusAdapter(Context context, List<CarStatusModel> mData) {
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
			convertView = mInflater.inflate(R.layout.car_easy_public_car_car_status_item, null);
		}
		CarStatusModel model = listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_car_no)).setText(model.getCarno());
		((TextView) convertView.findViewById(R.id.tv_driver_content)).setText(model.getStatus());
		return convertView;
	}
}
