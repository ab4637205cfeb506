/*
 * Binds a list of CarCostBean records to rows of a fee-detail layout, one row per record. getView
 * reuses a recycled row through the ViewHolder kept in its tag. It normalizes four money fields
 * and copies the other fields of the record to the row unchanged.
 */
package com.obvoto.careasy.adapter.myorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.CarCostBean;

import java.text.DecimalFormat;
import java.util.List;

public class CarCostInforAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<CarCostBean> listData;
	
	public CarCostInforAdapter(Context context,List<CarCostBean> mData){
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}
	
	public int getCount() {
		return listData.size();
	}

	public Object getItem(int arg0) {
		return listData.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Pattern "#.##" keeps at most two decimals and drops trailing zeros: "15.0" becomes "15"
		// and "7.456" becomes "7.46".
		DecimalFormat df = new DecimalFormat("#.##");
		final ViewHolder holder;
		// A null convertView means there is no row to recycle. The new row keeps its holder in its
		// tag, so later calls for a reused row skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_fee_detail_item, null);
			holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
			holder.alldayfeeView = (TextView) convertView.findViewById(R.id.alldayfee);
			holder.canmileView = (TextView) convertView.findViewById(R.id.canmile);
			holder.dayfeeView = (TextView) convertView.findViewById(R.id.dayfee);
			holder.daysView = (TextView) convertView.findViewById(R.id.days);
			holder.outcostView = (TextView) convertView.findViewById(R.id.outcost);
			holder.outmilefeeView = (TextView) convertView.findViewById(R.id.outmilefee);
			holder.totalcostView = (TextView) convertView.findViewById(R.id.totalcost);
			holder.totalmileView = (TextView) convertView.findViewById(R.id.totalmile);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String outcost = listData.get(position).getOutcost();
		String totalcost = listData.get(position).getTotalcost();
		String outmilefee = listData.get(position).getOutmilefee();
		String alldayfee = listData.get(position).getAlldayfee();
		// A missing value may arrive as the literal text "null" or as an empty string, and both
		// show "0". Otherwise the text must parse as a number, or Double.valueOf throws.
		if(!outcost.equals("null")&&!TextUtils.isEmpty(outcost)){
			outcost = df.format(Double.valueOf(outcost));
		}else{
			outcost = "0";
		}
		// Total cost is only prefixed, not rounded: "12.5" shows as "￥12.5". An empty or "null"
		// value shows "0" without the sign.
		if(!"null".equals(totalcost)&&!TextUtils.isEmpty(totalcost)){
			totalcost = "￥"+totalcost;
		}else{
			totalcost = "0";
		}
		if(!outmilefee.equals("null")&&!TextUtils.isEmpty(outmilefee)){
			outmilefee = df.format(Double.valueOf(outmilefee));
		}else{
			outmilefee = "0";
		}
		if(!alldayfee.equals("null")&&!TextUtils.isEmpty(alldayfee)){
			alldayfee = df.format(Double.valueOf(alldayfee));
		}else{
			alldayfee = "0";
		}
		// Car number, allowed mileage, day fee, days and total mileage go to the row as stored.
		holder.carnoView.setText(listData.get(position).getCarno());
		holder.alldayfeeView.setText(alldayfee);
		holder.canmileView.setText(listData.get(position).getCanmile());
		holder.dayfeeView.setText(listData.get(position).getDayfee());
		holder.daysView.setText(listData.get(position).getDays());
		holder.outcostView.setText(outcost);
		holder.outmilefeeView.setText(outmilefee);
		holder.totalcostView.setText(totalcost);
		holder.totalmileView.setText(listData.get(position).getTotalmile());
		return convertView;
	}
	
	/**
	 * Caches the row's TextViews. One instance lives in the tag of each inflated row.
	 */
	public final class ViewHolder {
		public TextView carnoView;
		public TextView alldayfeeView;
		public TextView canmileView;
		public TextView dayfeeView;
		public TextView daysView;
		public TextView outcostView;
		public TextView outmilefeeView;
		public TextView totalcostView;
		public TextView totalmileView;
	}

}
