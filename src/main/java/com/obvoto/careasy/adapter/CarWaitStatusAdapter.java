/*
 * Binds car status models to the public car-status row layout, putting the car number in one text
 * view and the status string in the driver-content view.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.model.CarStatusModel;

import java.util.List;

/**
 * 维修车辆列表：车牌号与状态，点一行查看车辆位置
 */
public class CarWaitStatusAdapter extends RowAdapter<CarStatusModel> {

	public CarWaitStatusAdapter(Context context, List<CarStatusModel> mData) {
		super(context, mData, R.layout.car_easy_public_car_car_status_item);
	}

	@Override
	protected void bind(View row, CarStatusModel model) {
		((TextView) row.findViewById(R.id.tv_car_no)).setText(model.getCarno());
		((TextView) row.findViewById(R.id.tv_driver_content)).setText(model.getStatus());
	}
}
