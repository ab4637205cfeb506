/*
 * Lists drivers with a tick image each and keeps the check state in mChecked, a Boolean list
 * matched to data by position. Tapping a row flips its flag, redraws only that tick, rebuilds the
 * selected list and sends message 0 to the host's handler when the context is one of the two
 * driver-selection activities. getSelectedDrivers builds the list from the flags and stamps each
 * chosen driver with userId.
 */
package com.obvoto.careasy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.MySelectDriverCompanyActivity;
import com.obvoto.careasy.activity.SelectDriverCompanyActivity;
import com.obvoto.careasy.model.DriverModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机构驾驶员的勾选列表：selectIds 中的驾驶员预先勾选，点一行切换勾选并通知页面刷新。
 */
public class CompanyDriverAdapter extends BaseAdapter {

	private Context context;
	private List<DriverModel> data;
	private List<Boolean> mChecked = new ArrayList<Boolean>();
	private String userId;
	private List<DriverModel> selected = new ArrayList<DriverModel>();

	public CompanyDriverAdapter(Context context, List<DriverModel> data, List<String> selectIds, String userId) {
		this.context = context;
		this.data = data;
		this.userId = userId;
		// Flags are built once from the initial data, so data must keep its size and order for
		// positions in mChecked to stay aligned with it.
		for (DriverModel model : data) {
			// A null selectIds leaves every driver unchecked.
			mChecked.add(selectIds != null && selectIds.contains(model.getDriverId()));
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DriverModel model = data.get(position);
		// Inflates a new row on every call without recycling, so each row has its own listener and
		// image.
		View rowView = View.inflate(context, R.layout.car_easy_select_driver_item, null);
		final ImageView check = (ImageView) rowView.findViewById(R.id.iv_check);
		((TextView) rowView.findViewById(R.id.tv_driver_name)).setText(model.getDriverName());
		// Skips an empty URL and the literal text "null"; in those cases the image view keeps the
		// layout's default.
		if (!TextUtils.isEmpty(model.getImg()) && !"null".equals(model.getImg())) {
			ImageLoader.getInstance().displayImage(model.getImg(), (ImageView) rowView.findViewById(R.id.iv_driver_image));
		}
		check.setImageResource(mChecked.get(position) ? R.mipmap.car_easy_no_select_selected : R.mipmap.car_easy_no_select);
		rowView.findViewById(R.id.selectdriver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean now = !mChecked.get(position);
				mChecked.set(position, now);
				// Updates the icon directly instead of notifying the adapter, because this row's
				// view is the one on screen.
				check.setImageResource(now ? R.mipmap.car_easy_no_select_selected : R.mipmap.car_easy_no_select);
				// Called only to rebuild the shared selected list before the host is notified; the
				// return value is not used here.
				getSelectedDrivers(context);
				if (context instanceof SelectDriverCompanyActivity) {
					((SelectDriverCompanyActivity) context).handler.sendEmptyMessage(0);
				} else if (context instanceof MySelectDriverCompanyActivity) {
					((MySelectDriverCompanyActivity) context).handler.sendEmptyMessage(0);
				}
			}
		});
		return rowView;
	}

	/** 勾选的驾驶员（按列表顺序）；每次返回同一个列表，勾选变化时随之更新 */
	public List<DriverModel> getSelectedDrivers(Context context) {
		// Clears and refills the same list instance, so any caller holding a reference sees the
		// new selection.
		selected.clear();
		for (int i = 0; i < data.size(); i++) {
			if (mChecked.get(i)) {
				DriverModel model = data.get(i);
				// Writes userId into each selected model, which changes the DriverModel objects
				// shared with data.
				model.setUserid(userId);
				selected.add(model);
			}
		}
		return selected;
	}
}
