/*
 * Serves rows in one of two modes, chosen by the constructor. The bean constructor shows each
 * driver's phone (or the R.string.nophone text) and real name, and wires the call and message
 * icons to ActivityUtils with the context cast to Activity. The count constructor reports
 * itemCount rows, whose item layouts are inflated but left unfilled. setItemCount only changes the
 * stored count, so the list redraws only after the caller notifies it.
 */
package com.obvoto.careasy.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.SpointDriverBean;
import com.obvoto.careasy.utils.ActivityUtils;

import java.util.List;

public class DriverStatusAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<SpointDriverBean> data;
	
	private int itemCount;
	private List<Integer> intData;
	
	public DriverStatusAdapter(Context context,List<SpointDriverBean> data) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}
	
	public DriverStatusAdapter(Context context,int itemCount,List<Integer> intData) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.itemCount = itemCount;
		this.intData = intData;
	}

	@Override
	public int getCount() {
		// A non-null bean list always decides the count. Otherwise itemCount is used, which stays
		// 0 after the bean constructor.
		return data != null ? data.size() : itemCount; 
	}

	@Override
	public Object getItem(int position) {
		// Without a bean list, items come from intData by position.
		return data != null ? data.get(position) : intData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_easy_public_car_driver_status_item, null);
			holder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.iv_message = (ImageView) convertView.findViewById(R.id.iv_message);
			holder.tv_car_no = (TextView) convertView.findViewById(R.id.tv_car_no);
			holder.tv_driver_name = (TextView) convertView.findViewById(R.id.tv_driver_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are drawn from data. Without a bean list the row is left unfilled.
		if(data == null){
			return convertView;
		}
		final SpointDriverBean driverInfo = data.get(position);
		// An empty phone shows the placeholder text in the car number view. The icons below still
		// receive the raw phone value.
		if(TextUtils.isEmpty(driverInfo.getPhone())){
			holder.tv_car_no.setText(context.getString(R.string.nophone));
		}else{
			holder.tv_car_no.setText(driverInfo.getPhone());
		}
		
		holder.tv_driver_name.setText(driverInfo.getRealname());
		
		// Listeners are rebound on every bind, so they capture the current row's bean rather than
		// one from a recycled row.
		holder.iv_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.dial(driverInfo.getPhone(), (Activity) context);
				
			}
		});
		holder.iv_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.sendMessage(driverInfo.getPhone(), (Activity) context);
			}
		});
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView iv_message;
		public ImageView iv_call;
		public TextView tv_car_no;
		public TextView tv_driver_name;
	}

	/**
	 * This count is used by getCount only when no bean list was given.
	 */
	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	
}
