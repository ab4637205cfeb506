/*
 * Fills a list with car tasks, one row per CarTaskBean, showing the driver's real name, the task
 * serial, the start time, the car number, the driver phone, the driver name and the days, plus a
 * button that dials the driver. Rows are recycled through a ViewHolder kept in each row's tag.
 * getView rewrites all seven text fields on every call, so no text from a reused row is left
 * behind.
 */
package com.obvoto.careasy.adapter.carstatus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarTaskBean;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.List;

public class CarTaskAdapter extends BaseAdapter
{
	private Context mContext;

	private LayoutInflater mInflater;

	private List<CarTaskBean> listData;

	/**
	 * Stores the caller's list itself, so changes to it appear after notifyDataSetChanged; it must
	 * not be null, because getCount reads its size.
	 */
	public CarTaskAdapter(Context c, List<CarTaskBean> mData)
	{
		mContext = c;
		mInflater = LayoutInflater.from(c);
		listData = mData;
	}

	@Override
	public int getCount()
	{
		return listData.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return listData.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A row is inflated only when the list view passes none to reuse; otherwise the eight
		// views come from the ViewHolder tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_show_car_task_dialog_item, null);
			holder.sijinameView = (TextView)convertView.findViewById(R.id.sijiname);
			holder.taskidView = (TextView)convertView.findViewById(R.id.taskid);
			holder.usercartimeView = (TextView)convertView.findViewById(R.id.usercartime);
			holder.carnoView = (TextView)convertView.findViewById(R.id.carno);
			holder.driverphoneView = (TextView)convertView.findViewById(R.id.driverphone);
			holder.notasknameView = (TextView)convertView.findViewById(R.id.notaskname);
			holder.daysView = (TextView)convertView.findViewById(R.id.days);
			holder.callphoneBtn = (LinearLayout)convertView.findViewById(R.id.callphone);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.sijinameView.setText(listData.get(position).getRealname());
		holder.taskidView.setText(listData.get(position).getSn());
		// A null or empty start time shows "----" instead.
		if (TextUtils.isEmpty(listData.get(position).getStartusetime()))
			holder.usercartimeView.setText("----");
		else
			holder.usercartimeView.setText(listData.get(position).getStartusetime());
		holder.carnoView.setText(listData.get(position).getCarno());
		holder.driverphoneView.setText(listData.get(position).getDriverphone());
		holder.notasknameView.setText(listData.get(position).getDrivername());
		holder.daysView.setText(listData.get(position).getDays());

		// The listener captures only the position and reads the phone when tapped, so it dials
		// whatever entry sits at that index at click time.
		holder.callphoneBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String phone = listData.get(position).getDriverphone();

				try
				{
					// ACTION_DIAL opens the dialer with the number filled in but places no call;
					// FLAG_ACTIVITY_NEW_TASK lets it start even when the context is not an
					// activity.
					Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}
				catch (ActivityNotFoundException e)
				{
					// When no app handles the dial intent, a toast shows the nophone string; this
					// path casts the context to Activity.
					ActivityUtils.toast((Activity)mContext, mContext.getResources().getString(R.string.nophone));
				}
			}
		});

		return convertView;
	}

	public final class ViewHolder
	{
		public TextView sijinameView;

		public TextView taskidView;

		public TextView usercartimeView;

		public TextView driverphoneView;

		public TextView carnoView;

		public TextView notasknameView;

		public TextView daysView;

		public LinearLayout callphoneBtn;
	}
}
