/*
 * Binds driver task records to rows showing the driver's name, task number, start time, car
 * number, phone and days. A call area on each row opens the dialer for that driver's phone. Rows
 * are recycled through ViewHolder tags, so every getView call rewrites all six texts and the click
 * listener. If no app can take the dial intent, a short toast with the nophone string is shown
 * instead.
 */
package com.obvoto.careasy.adapter.driverstatus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.DriverStatusBean;

import java.util.List;

public class DriverTaskAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Must not be null, since getCount calls size on it directly.
	 */
	private List<DriverStatusBean> listData;
	private Activity mContext;
	
	public DriverTaskAdapter(Activity context,List<DriverStatusBean> mData){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}
	
	 /**
	  * Holds the row's views, found once when a row is inflated and then reached through the view
	  * tag on reuse.
	  */
	 public final class ViewHolder{
			public TextView sijinameView;
			public TextView taskidView;
			public TextView usercartimeView;
			public TextView carnoView;
			public TextView driverphoneView;
			public TextView daysView;
			public LinearLayout callphoneLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder  holder;
		if(convertView == null)
		{			
			holder=new ViewHolder();  
			convertView = mInflater.inflate(R.layout.car_easy_show_driver_task_dialog_item,null);
			holder.sijinameView = (TextView) convertView.findViewById(R.id.sijiname);
			holder.taskidView = (TextView) convertView.findViewById(R.id.taskid);
			holder.usercartimeView = (TextView) convertView.findViewById(R.id.usercartime);
			
			holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
			holder.driverphoneView = (TextView) convertView.findViewById(R.id.driverphone);
			holder.daysView = (TextView) convertView.findViewById(R.id.days);
			
			holder.callphoneLayout = (LinearLayout)convertView.findViewById(R.id.callphone);
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// All six fields are set on each bind so a recycled row keeps nothing from the item it
		// showed before.
		holder.sijinameView.setText(listData.get(position).getRealname());
		holder.taskidView.setText(listData.get(position).getSn());
		holder.usercartimeView.setText(listData.get(position).getStartusetime());
		holder.carnoView.setText(listData.get(position).getCarno());
		holder.driverphoneView.setText(listData.get(position).getDriverphone());
		holder.daysView.setText(listData.get(position).getDays());
 		
		holder.callphoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone is read when the click happens, so it comes from whatever item sits at
				// this index at that moment.
				String phone = listData.get(position).getDriverphone();
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
					// FLAG_ACTIVITY_NEW_TASK lets the dialer start even if the context is not
					// treated as a running activity task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.nophone), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		return convertView;
	}
	
}
