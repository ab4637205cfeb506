/*
 * Lists settlement fee records. Each row shows its number, dispatch time, the car user and phone,
 * department, mileage and cost, plus an icon when the budan flag is "1". The detail icon opens
 * JiesuanDetailActivity, passing the row's id, number, company, total cost and budan flag in a
 * bundle. The call area dials the phone shown on the row. Fields holding the literal text "null"
 * count as missing: the user falls back to the applicant, and mileage and cost fall back to 0. A
 * null list gives an empty view.
 */
package com.obvoto.careasy.adapter.myfee;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myfee.JiesuanDetailActivity;
import com.obvoto.careasy.bean.MyFeeBean;

import java.util.List;

public class JiesuanAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<MyFeeBean> listData;
	private Context mContext;
	private String companyname,totalcost;
	
	public JiesuanAdapter(Context context,List<MyFeeBean> mData){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no rows rather than failing.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return listData != null ? listData.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder  holder;
		if(convertView == null)
		{
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.car_easy_jiesuan_item,null);
			holder.snoView = (TextView) convertView.findViewById(R.id.itemsno);
			holder.applytimeView = (TextView) convertView.findViewById(R.id.applytime);
			holder.userView = (TextView) convertView.findViewById(R.id.username);
			holder.deptView = (TextView) convertView.findViewById(R.id.userpersondanwei);
			holder.moneyView = (TextView) convertView.findViewById(R.id.money);
			holder.lchengView = (TextView) convertView.findViewById(R.id.lcheng);
			holder.detaileslayout = (ImageView) convertView.findViewById(R.id.detailes);
			holder.usertelView = (TextView)convertView.findViewById(R.id.teldeptname);
			holder.budanView = (ImageView)convertView.findViewById(R.id.budan);
			holder.callusephoneLayout = (LinearLayout)convertView.findViewById(R.id.callusephone);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.snoView.setText(listData.get(position).getSn());
		holder.applytimeView.setText(listData.get(position).getPaichetime());
		
		String applypeson = listData.get(position).getUseperson();
		String applypersonphone = listData.get(position).getPhone();
		String useperson = listData.get(position).getYongcheren();
		String userphone = listData.get(position).getUsepersonphone();
		// If getYongcheren returns the text "null", the row shows getUseperson and getPhone
		// instead; name and phone are swapped together so they always belong to the same person.
		if("null".equals(useperson)){
			useperson = applypeson;
			userphone = applypersonphone;
		}
		holder.userView.setText(useperson);
		holder.usertelView.setText(userphone);
		// userphone is reassigned above, so a final copy is needed for the anonymous listener to
		// capture it.
		final String callphone = userphone;
		holder.deptView.setText(listData.get(position).getBumen());
		
		String licheng = listData.get(position).getTotalmile();
		// Mileage stored as the text "null" shows 0.
		if("null".equals(licheng)){
			holder.lchengView.setText("0");
		}else {
			holder.lchengView.setText(listData.get(position).getTotalmile());
		}
		String monneys = listData.get(position).getTotalcost();
		// The yuanstring resource is appended to the cost: "null" becomes "0" plus that suffix,
		// and a value such as "12.5" becomes "12.5" plus it.
		if("null".equals(monneys)){
			holder.moneyView.setText("0"+mContext.getResources().getString(R.string.yuanstring));
		}else {
			holder.moneyView.setText(listData.get(position).getTotalcost()+mContext.getResources().getString(R.string.yuanstring));
		}
		
		String budan = listData.get(position).getBudan();
		
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's icon state.
		if(!TextUtils.isEmpty(budan) && "1".equals(budan)){
			holder.budanView.setVisibility(View.VISIBLE);
		}else {
			holder.budanView.setVisibility(View.GONE);
		}
		
		holder.detaileslayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The bundle values are read when the icon is clicked, from the item at this
				// position at that time.
				Intent intent = new Intent(mContext, JiesuanDetailActivity.class);
				Bundle bundle = new Bundle();
				// Prefixing an empty string turns whatever getId returns into a String for
				// putString.
				bundle.putString("id",""+listData.get(position).getId());
				bundle.putString("idenNo",listData.get(position).getSn());
				bundle.putString("companyname",listData.get(position).getDanwei());
				bundle.putString("totalcost",listData.get(position).getTotalcost());
				bundle.putString("budan",listData.get(position).getBudan());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.callusephoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials the number shown in the row, after the fallback above.
				dialOrMessage(callphone);
			}
		});
		return convertView;
	}
	
	 /**
	  * Opens the dialer with the number prefilled; FLAG_ACTIVITY_NEW_TASK lets it start from a
	  * plain Context. If no app handles ACTION_DIAL, the exception is caught and the click does
	  * nothing.
	  */
	 private void dialOrMessage(String content) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+content));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				
			}
		}
	
		/**
		 * Holds the row's views, found once at inflation and reused through the view tag.
		 */
		public final class ViewHolder{
			public TextView snoView;
			public TextView applytimeView;
			public TextView usertelView;
			public TextView userView;
			public TextView deptView;
			public TextView moneyView;
			public TextView lchengView;
			public ImageView budanView;
			public ImageView detaileslayout;
			public LinearLayout callusephoneLayout;
	}
}
