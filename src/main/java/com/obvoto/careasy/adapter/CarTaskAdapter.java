/*
 * Adapts a TaskBean list to the driver-task dialog row layout, caching each row's views in a
 * ViewHolder kept as the view's tag. getView fills the holder from the task at the position and
 * sets a fresh listener on the call area, which dials the task's use-person phone.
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

/**
 * 派车时所选车辆的当前任务列表（对话框中显示），每行可拨打司机电话
 */
public class CarTaskAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<TaskBean> listData;

	public CarTaskAdapter(Context context, List<TaskBean> mData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, not a copy, and the click handler reads from it again
		// when tapped.
		listData = mData;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row and looks up its views only for a new row; a recycled row returns its
		// holder through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_show_driver_task_dialog_item, null);
			holder.sijinameView = (TextView) convertView.findViewById(R.id.sijiname);
			holder.taskidView = (TextView) convertView.findViewById(R.id.taskid);
			holder.usercartimeView = (TextView) convertView.findViewById(R.id.usercartime);
			holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
			holder.driverphoneView = (TextView) convertView.findViewById(R.id.driverphone);
			holder.daysView = (TextView) convertView.findViewById(R.id.days);
			holder.callphoneLayout = (LinearLayout) convertView.findViewById(R.id.callphone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskBean bean = listData.get(position);
		holder.sijinameView.setText(bean.getUsername());
		holder.taskidView.setText(bean.getSn());
		holder.usercartimeView.setText(bean.getStartusetime());
		holder.carnoView.setText(bean.getCarno());
		holder.driverphoneView.setText(bean.getUsepersonphone());
		holder.daysView.setText(bean.getDays());
		// Sets a new listener on every bind, replacing the one from the row's previous position,
		// so a recycled row dials for the item it now shows.
		holder.callphoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads listData by position when tapped, so if the list changed after binding, it
				// dials the phone now stored at that index.
				String phone = listData.get(position).getUsepersonphone();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the seven views looked up once for each inflated row.
	 */
	public final class ViewHolder {
		public TextView sijinameView;
		public TextView taskidView;
		public TextView usercartimeView;
		public TextView carnoView;
		public TextView driverphoneView;
		public TextView daysView;
		public LinearLayout callphoneLayout;
	}
}
