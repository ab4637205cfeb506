/*
 * Binds a list of TaskBean records to rows of a driver task layout, showing a name, task number,
 * start time, car number, phone and days through a ViewHolder reused by recycled rows. Tapping a
 * row's phone layout opens the dialer prefilled with that same phone.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.TaskBean;

import java.util.List;

public class DriverTaskAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<TaskBean> listData;

	public DriverTaskAdapter(Context context,List<TaskBean> mData){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since size() is called on it without a check.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when no recycled view is offered, and stores the holder in the view's tag
		// for later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_show_driver_task_dialog_item,	null);

			holder.sijinameView = (TextView) convertView.findViewById(R.id.sijiname);
			holder.taskidView = (TextView) convertView.findViewById(R.id.taskid);
			holder.usercartimeView = (TextView) convertView.findViewById(R.id.usercartime);
			holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
			holder.driverphoneView = (TextView) convertView.findViewById(R.id.driverphone);
			holder.daysView = (TextView) convertView.findViewById(R.id.days);
			holder.callphoneLayout = (LinearLayout) convertView.findViewById(R.id.callphone);

			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The view marked as driver is filled from getUsername.
		holder.sijinameView.setText(listData.get(position).getUsername());
		holder.taskidView.setText(listData.get(position).getSn());
		holder.usercartimeView.setText(listData.get(position).getStartusetime());
		holder.carnoView.setText(listData.get(position).getCarno());
		// The phone shown here is the same value the phone layout dials.
		holder.driverphoneView.setText(listData.get(position).getUsepersonphone());
		holder.daysView.setText(listData.get(position).getDays());

		// The listener is set on every bind and reads listData at click time, so it uses the
		// current row and list contents.
		holder.callphoneLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String phone = listData.get(position).getUsepersonphone();
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView sijinameView;	//司机
		public TextView taskidView;		//任务编号
		public TextView usercartimeView;//用车时间
		public TextView carnoView;	//车牌
		public TextView driverphoneView;	//电话
		public TextView daysView;	//天数

		public LinearLayout callphoneLayout;
	}

}
