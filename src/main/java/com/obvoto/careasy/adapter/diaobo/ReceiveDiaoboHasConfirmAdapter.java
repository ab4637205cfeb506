/*
 * Lists DiaoboBean records in rows reused through a ViewHolder, each with a button that opens
 * DiaoboCarActivity for that record. getView fills every text field from the record at the given
 * position and rebinds the button's listener on each call.
 */
package com.obvoto.careasy.adapter.diaobo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.diaobo.DiaoboCarActivity;
import com.obvoto.careasy.bean.DiaoboBean;

import java.util.List;

public class ReceiveDiaoboHasConfirmAdapter extends BaseAdapter{

	private Context mContext;
	private List<DiaoboBean> listData;
	private LayoutInflater mInflater;

	public ReceiveDiaoboHasConfirmAdapter(Context mContext, List<DiaoboBean> listItems) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		listData = listItems;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData != null ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_diaobo_receive_hasconfirm_item, null);
			holder.diaobonoView = (TextView) convertView.findViewById(R.id.diaobono);
			holder.rentcompanyView = (TextView) convertView.findViewById(R.id.rentcompany);
			holder.usecartimeView = (TextView) convertView.findViewById(R.id.usecartime);
			holder.didianlocationView = (TextView) convertView.findViewById(R.id.didianlocation);
			holder.cartypeView = (TextView) convertView.findViewById(R.id.cartype);
			holder.cartypenumView = (TextView) convertView.findViewById(R.id.cartypenum);
			holder.userpersoncarView = (TextView) convertView.findViewById(R.id.userpersoncar);
			holder.userpersondriiverView = (TextView) convertView.findViewById(R.id.userpersondriiver);
			holder.updateBtn = (Button) convertView.findViewById(R.id.update);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All fields are rewritten on every call because a recycled row still holds the previous
		// record's text.
		holder.diaobonoView.setText(listData.get(position).getDiaobono());
		holder.rentcompanyView.setText(listData.get(position).getRentcompany());
		holder.usecartimeView.setText(listData.get(position).getTime());
		holder.didianlocationView.setText(listData.get(position).getLocation());
		holder.cartypeView.setText(listData.get(position).getCartype());
		// Wraps the count and the unit string in brackets; a count of 3 gives "(3)(" followed by
		// the liang string and ")".
		holder.cartypenumView.setText("("+listData.get(position).getCartypenum()+")"
				+"("+mContext.getString(R.string.liang)+")");
		holder.userpersoncarView.setText(listData.get(position).getSelectcarno());
		holder.userpersondriiverView.setText(listData.get(position).getSelectdriver());
		// Replaced on each bind, so a recycled row's button opens the record now at this position.
		holder.updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DiaoboCarActivity.class);
				Bundle bundle = new Bundle();
				// The record travels under key "diaoboBean" with "flag" set to false, for
				// DiaoboCarActivity to read.
				bundle.putSerializable("diaoboBean",listData.get(position));
				bundle.putBoolean("flag",false);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one row so findViewById runs only when the row is first inflated.
	 */
	public final class ViewHolder {
		public TextView diaobonoView;
		public TextView rentcompanyView;
		public TextView usecartimeView;
		public TextView didianlocationView;
		public TextView cartypeView;
		public TextView cartypenumView;
		public TextView userpersoncarView;
		public TextView userpersondriiverView;
		public Button updateBtn;
	}
}
