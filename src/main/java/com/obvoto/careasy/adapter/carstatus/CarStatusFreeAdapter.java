/*
 * Feeds a list view with car rows, one per CarStatusBean, showing the car number, the driver name,
 * a repair icon and an image that opens PublicCarLocationActivity for that car. Built with a bean
 * list, the list sets the row count. Built with a count and an Integer list, getCount returns the
 * count and getItem returns the Integer at that position, while getView still fills no text. The
 * role type, area id and two flags given at construction decide, for all rows alike, whether the
 * image shows.
 */
package com.obvoto.careasy.adapter.carstatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.PublicCarLocationActivity;
import com.obvoto.careasy.bean.CarStatusBean;

import java.util.List;

public class CarStatusFreeAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	private Context context;

	private String role_type;

	/**
	 * Row count used only when data is null; it is set by the count constructor or by
	 * setItemCount.
	 */
	private int itemCount;

	private String areaid;

	private String ismajor;

	private String isdiaodu;

	private List<Integer> intData;

	private List<CarStatusBean> data;

	public CarStatusFreeAdapter(Context context, List<CarStatusBean> newData, String role_type, String areaid, String ismajor, String isdiaodu)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = newData;
		this.role_type = role_type;
		this.areaid = areaid;
		this.ismajor = ismajor;
		this.isdiaodu = isdiaodu;
	}

	public CarStatusFreeAdapter(Context context, int itemCount, List<Integer> intData)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.itemCount = itemCount;
		this.intData = intData;
	}

	public int getCount()
	{
		return data != null ? data.size() : itemCount;
	}

	public Object getItem(int position)
	{
		// With no bean list, the item is the Integer at the same position in intData; the list
		// view never shows it, because getView reads data directly.
		return data != null ? data.get(position) : intData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Reads data itself instead of calling getItem, because getItem may hand back an Integer
		// here, and a cast to CarStatusBean would fail.
		final CarStatusBean info = data != null ? data.get(position) : null;
		ViewHolder holder;
		// A row is inflated only when the list view has none to recycle; the ViewHolder tag keeps
		// the four view lookups, including the repair icon.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_easy_public_car_car_status_free_item, null);
			holder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
			holder.tv_car_no = (TextView)convertView.findViewById(R.id.tv_car_no);
			holder.tv_driver_content = (TextView)convertView.findViewById(R.id.tv_driver_content);
			holder.iv_repair = (ImageView) convertView.findViewById(R.id.iv_repair);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		if (info != null)
		{
			holder.tv_car_no.setText(info.getCarno());
			// A null or empty driver name falls back to a fixed two-character text.
			if (TextUtils.isEmpty(info.getDrivername()))
				holder.tv_driver_content.setText("\ufffd\ufffd");
			else
				holder.tv_driver_content.setText(info.getDrivername());
            //被修状态
            if(!TextUtils.isEmpty(info.getStatus()) && info.getStatus().equals("repair")){
                // Only a status exactly equal to "repair" shows the icon; the else branch hides it
                // again when a recycled row comes from a car under repair.
                holder.iv_repair.setVisibility(View.VISIBLE);
            } else {
                holder.iv_repair.setVisibility(View.GONE);
            }
		}


		// The image is hidden when any of three cases holds: role "2" with an area id on the first
		// prefix; role "1" on that prefix with ismajor "false"; or, for any role, the second
		// prefix with ismajor "false" and isdiaodu "0". For example, role "2" with an area on the
		// second prefix and isdiaodu "1" matches none, so the image shows. Each branch sets
		// visibility to reset recycled rows.
		if (
				(
						(!TextUtils.isEmpty(role_type) && "2".equals(role_type)
								&& (!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106")))
								||
								(!TextUtils.isEmpty(role_type) && "1".equals(role_type)
										&& (!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106"))
										&& (!TextUtils.isEmpty(ismajor)) && "false".equals(ismajor))
				)
				||
				(
						(!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102114"))
								&& (!TextUtils.isEmpty(ismajor)) && "false".equals(ismajor)
								&& (!TextUtils.isEmpty(isdiaodu)) && "0".equals(isdiaodu)
				)
				)
			holder.iv_image.setVisibility(View.GONE);
		else
			holder.iv_image.setVisibility(View.VISIBLE);

		// Attached again on every call, so the click always opens the car the row shows now; rows
		// without a bean do nothing.
		holder.iv_image.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (info == null)
					return;
				Intent myIntent = new Intent(context, PublicCarLocationActivity.class);
				Bundle carNo = new Bundle();
				carNo.putString("carNo",info.getCarno());
				myIntent.putExtras(carNo);
				context.startActivity(myIntent);
			}
		});

		return convertView;

	}

	public final class ViewHolder
	{
		public TextView tv_car_no;
		public TextView tv_driver_content;
		public ImageView iv_image;
		public ImageView iv_repair;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	/**
	 * Changes the row count only when there is no bean list, and calls no notifyDataSetChanged, so
	 * the caller must do that.
	 */
	public void setItemCount(int itemCount)
	{
		this.itemCount = itemCount;
	}

	/**
	 * Opens PublicCarLocationActivity with fixed values under "userid", "mylan" and "mylon", not
	 * under the "carNo" key that a row click sends.
	 */
	public void jumpMyCarLocation()
	{
		String carNo = "\ufffd\ufffdAH0Z11";

		String longitude = "117.135657";
		String latitude = "31.85601";

		Intent myIntent = new Intent(context, PublicCarLocationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userid", carNo);
		bundle.putString("mylan", latitude+"");
		bundle.putString("mylon", longitude+"");
		myIntent.putExtras(bundle);
		context.startActivity(myIntent);
	}

}
