/*
 * Adapts either a list of SPointCarStatusBean entries or, through the second constructor, a bare
 * item count with a list of integers, into rows showing a car image and a car number. getCount and
 * getItem use the bean list whenever it is set and otherwise fall back to itemCount and intData.
 * Tapping a row's image opens PublicCarLocationActivity with that row's car number as the "carNo"
 * extra.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.PublicCarLocationActivity;
import com.obvoto.careasy.bean.SPointCarStatusBean;

import java.util.List;

/**
 * 直属站点车辆状态
 */
public class SPointCarStatusAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SPointCarStatusBean> data;

	/**
	 * The row count is used only when no bean list was given; setItemCount changes it but does not
	 * redraw the list by itself.
	 */
	private int itemCount;
	private List<Integer> intData;

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public SPointCarStatusAdapter(Context context, List<SPointCarStatusBean> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public SPointCarStatusAdapter(Context context, int itemCount, List<Integer> intData) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemCount = itemCount;
		this.intData = intData;
	}

	@Override
	public int getCount() {
		if (data != null) {
			return data.size();
		}
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		if (data != null) {
			return data.get(position);
		}
		return intData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Rows are drawn from the bean list when there is one; in count mode there is no bean.
		final SPointCarStatusBean info = data != null ? data.get(position) : null;
		// Position is never negative for rows the list asks for, so each call inflates a fresh row
		// and stores a new holder in its tag.
		if (position >= 0) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_easy_public_car_car_status_item, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_car_no = (TextView) convertView.findViewById(R.id.tv_car_no);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// In count mode the row keeps the car-number text from the layout.
		if (info != null) {
			holder.tv_car_no.setText(info.getCarno());
		}

		holder.iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PublicCarLocationActivity.class);
				Bundle bundle = new Bundle();
				// In count mode this extra is null, so the opened screen receives no car number.
				bundle.putString("carNo", info != null ? info.getCarno() : null);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public ImageView iv_image;
		public TextView tv_car_no;
	}

	/**
	 * Opens the same location screen without a car number, passing fixed strings under the userid,
	 * mylan and mylon keys instead.
	 */
	public void jumpMyCarLocation() {
		String userid = "AH0Z11";
		String mylon = "117.135657";
		String mylan = "31.85601";
		Intent intent = new Intent(context, PublicCarLocationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		bundle.putString("mylan", mylan);
		bundle.putString("mylon", mylon);

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
