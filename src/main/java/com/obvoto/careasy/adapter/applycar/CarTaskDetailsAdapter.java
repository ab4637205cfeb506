/*
 * Binds a list of CarTaskBean records to the rows of a task-details list, one row per record,
 * showing driver name, task number, start time, car number, phone and days. Each row view is
 * inflated once, and its TextViews are cached in a ViewHolder stored as the view's tag, so
 * recycled rows only have their text rebound. The list is kept by reference, so changes made to it
 * appear once the adapter is notified.
 */
package com.obvoto.careasy.adapter.applycar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarTaskBean;

import java.util.List;

public class CarTaskDetailsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<CarTaskBean> listData;

	public CarTaskDetailsAdapter(Context context, List<CarTaskBean> mData) {
		mInflater = LayoutInflater.from(context);
		this.listData = mData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the row's TextViews so findViewById runs only when a row is first inflated, not on
	 * every bind.
	 */
	public final class ViewHolder {
		public TextView sijinameView;
		public TextView taskidView;
		public TextView usercartimeView;
		public TextView carnoView;
		public TextView driverphoneView;
		public TextView notasknameView;
		public TextView daysView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.car_easy_show_car_task_details_dialog_item, null);
			holder.sijinameView = (TextView) convertView.findViewById(R.id.sijiname);
			holder.taskidView = (TextView) convertView.findViewById(R.id.taskid);
			holder.usercartimeView = (TextView) convertView.findViewById(R.id.usercartime);
			holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
			holder.driverphoneView = (TextView) convertView.findViewById(R.id.driverphone);
			holder.notasknameView = (TextView) convertView.findViewById(R.id.notaskname);
			holder.daysView = (TextView) convertView.findViewById(R.id.days);

			convertView.setTag(holder);
		} else {

			// A reused row still shows the previous record's text until the lines below overwrite
			// it, so every field has to be set on each call, including the empty-time case.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.sijinameView.setText(listData.get(position).getDrivername());
		holder.taskidView.setText(listData.get(position).getSn());
		
		// A null or empty start time shows a fixed placeholder string, so the field is neither
		// blank nor left with a recycled row's old value.
		if(TextUtils.isEmpty(listData.get(position).getStartusetime())){
			holder.usercartimeView.setText("\u6682\u65e0");
		}
		else{
			holder.usercartimeView.setText(listData.get(position).getStartusetime());
		}
		
		holder.carnoView.setText(listData.get(position).getCarno());
		holder.driverphoneView.setText(listData.get(position).getDriverphone());
		holder.notasknameView.setText(listData.get(position).getDrivername());
		holder.daysView.setText(listData.get(position).getDays());

		return convertView;
	}

}
