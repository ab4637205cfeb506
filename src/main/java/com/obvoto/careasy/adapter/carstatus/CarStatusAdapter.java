/*
 * Feeds a list view with car rows, one per CarStatusBean, each showing the car number, the driver
 * name and an image that opens PublicCarLocationActivity for that car. Built with a bean list, the
 * list sets the row count. Built with only a count, getCount returns that count and getItem yields
 * null, so rows get no text. The role type, area id and two flags given at construction decide,
 * the same way for every row, whether the image shows.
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

public class CarStatusAdapter extends BaseAdapter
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

	public CarStatusAdapter(Context context, List<CarStatusBean> newData, String role_type, String areaid, String ismajor, String isdiaodu)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = newData;
		this.role_type = role_type;
		this.areaid = areaid;
		this.ismajor = ismajor;
		this.isdiaodu = isdiaodu;
	}

	/**
	 * Leaves data and the four access strings null, so every row shows the image and gets no text
	 * filled in.
	 */
	public CarStatusAdapter(Context context, int itemCount, List<Integer> intData)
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

	public CarStatusBean getItem(int position)
	{
		// Null whenever no bean list was given, which getView treats as a row with nothing to
		// fill.
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		final CarStatusBean info = getItem(position);
		ViewHolder holder;
		// A row is inflated only when the list view has none to recycle; the ViewHolder stored as
		// the tag spares the findViewById lookups on reused rows.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_easy_public_car_car_status_item, null);
			holder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
			holder.tv_car_no = (TextView)convertView.findViewById(R.id.tv_car_no);
			holder.tv_driver_content = (TextView)convertView.findViewById(R.id.tv_driver_content);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		if (info != null)
		{
			holder.tv_car_no.setText(info.getCarno());
			// A null or empty driver name falls back to a fixed two-character text, so the field
			// is never left blank.
			if (TextUtils.isEmpty(info.getDrivername()))
				holder.tv_driver_content.setText("\ufffd\ufffd");
			else
				holder.tv_driver_content.setText(info.getDrivername());
		}


		// The image is hidden when any of three cases holds: role "2" with an area id on the first
		// prefix; role "1" with that prefix and ismajor "false"; or, for any role, an area id on
		// the second prefix with ismajor "false" and isdiaodu "0". For example, role "1", an area
		// on the first prefix and ismajor "true" match none, so the image shows. Both branches set
		// visibility because the row may be recycled.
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

		// A fresh listener is attached on each call, so a recycled row opens the car it now shows,
		// not the one it was built for; a row without a bean ignores the click.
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
	}

	public int getItemCount()
	{
		return itemCount;
	}

	/**
	 * Changes the row count only when no bean list was given, and it does not notify the list
	 * view, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setItemCount(int itemCount)
	{
		this.itemCount = itemCount;
	}

	/**
	 * Opens PublicCarLocationActivity with fixed values under "userid", "mylan" and "mylon",
	 * rather than under the "carNo" key that the row click uses.
	 */
	public void jumpMyCarLocation()
	{
		String carNo = "AH0Z11";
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
