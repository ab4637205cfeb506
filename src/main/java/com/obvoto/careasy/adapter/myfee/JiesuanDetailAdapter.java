/*
 * Shows the trips behind one fee settlement, one row each, with car number, times, mileage, cost,
 * driver, user and pick-up and drop-off places. When the budan flag is "1", the places come
 * straight from the upplace and downplace texts. Otherwise a "longitude|latitude" point is turned
 * into an address by BaiduAddress inside an AsyncTask. The role, area id and ismajor values passed
 * to the constructor decide only whether the trace icon is shown; that icon opens
 * CarTraceListActivity. The call area dials the user's phone.
 */
package com.obvoto.careasy.adapter.myfee;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myorder.CarTraceListActivity;
import com.obvoto.careasy.bean.FeeDetailBean;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

import java.util.List;

public class JiesuanDetailAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<FeeDetailBean> listData;
	private Context mContext;
	private String totalcost,role_type,areaid,ismajor;
	
	public JiesuanDetailAdapter(Context context,List<FeeDetailBean> mData,String totalcost,String role_type,String areaid,String ismajor){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listData = mData;
		this.totalcost = totalcost;
		this.role_type = role_type;
		this.areaid = areaid;
		this.ismajor = ismajor;
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.car_easy_jiesuan_detail_item,null);
			holder.carnoView = (TextView) convertView.findViewById(R.id.carno);
			holder.startaddressView = (TextView) convertView.findViewById(R.id.startlocation);
			holder.starttimeView = (TextView) convertView.findViewById(R.id.starttime);
			holder.endaddressView = (TextView) convertView.findViewById(R.id.endlocation);
			holder.endtimeView = (TextView) convertView.findViewById(R.id.endtime);
			holder.lchengView = (TextView) convertView.findViewById(R.id.lcheng);
			holder.moneyView = (TextView) convertView.findViewById(R.id.money);
			holder.usernameView = (TextView) convertView.findViewById(R.id.username);
			holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
			holder.deptView = (TextView) convertView.findViewById(R.id.userpersondanwei);
			holder.userphoneView = (TextView) convertView.findViewById(R.id.deptname);
			holder.driverView = (TextView) convertView.findViewById(R.id.driver);
			holder.applytimeView = (TextView) convertView.findViewById(R.id.applytime);
			holder.locationincar = (ImageView) convertView.findViewById(R.id.guijicar);
			holder.callusephoneLayout = (LinearLayout)convertView.findViewById(R.id.callusephone);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.carnoView.setText(listData.get(position).getCarno());
		holder.starttimeView.setText(listData.get(position).getStarttime());
		holder.endtimeView.setText(listData.get(position).getEndtime());
		holder.endaddressView.setText(listData.get(position).getStartpoint());
		holder.deptView.setText(listData.get(position).getBumen());
		holder.reasonView.setText(listData.get(position).getShuoming());
		holder.applytimeView.setText(listData.get(position).getStarttime());
		
		String licheng = listData.get(position).getTotalmile();
		String applyperson = listData.get(position).getUseperson();
		String applypersonphone = listData.get(position).getUsepersonphone();
		String username = listData.get(position).getYongcheren();
		String userphone = listData.get(position).getPhone();
		// A user stored as the text "null" swaps in the applicant's name and getUsepersonphone
		// together, keeping name and number paired.
		if("null".equals(username)){
			username = applyperson;
			userphone = applypersonphone;
		}
		holder.usernameView.setText(username);
		// The phone is wrapped in brackets, e.g. 123 shows as "(123)".
		holder.userphoneView.setText("("+userphone+")");
		// userphone is reassigned above, so this final copy is what the call listener can capture.
		final String dialphone = userphone;
		if("null".equals(licheng)){
			holder.lchengView.setText("0");
		}else {
			holder.lchengView.setText(listData.get(position).getTotalmile());
		}
		String monneys = listData.get(position).getTotalcost();
		String driver = listData.get(position).getDriver();
		if("null".equals(monneys)){
			holder.moneyView.setText("0"+mContext.getResources().getString(R.string.yuanstring));
		}else {
			holder.moneyView.setText(listData.get(position).getTotalcost()+mContext.getResources().getString(R.string.yuanstring));
		}
		// A driver stored as the text "null" shows the nullstr resource instead.
		if("null".equals(driver)){
			holder.driverView.setText(mContext.getResources().getString(R.string.nullstr));
		}else {
			holder.driverView.setText(driver);
		}

		// holder is assigned in two branches and so is not final; this copy lets the AsyncTask
		// callbacks reach the row's views.
		final ViewHolder finalView = holder;
		final FeeDetailBean rowItem = listData.get(position);
		// The tags record which item each address view shows. Because getView retags on recycling,
		// a lookup started for an earlier item fails the check in onPostExecute and is dropped.
		// E.g. if row 3's view is reused for row 10 before row 3's address returns, the tag is now
		// row 10's bean and row 3's address is not written.
		holder.endaddressView.setTag(rowItem);
		holder.startaddressView.setTag(rowItem);

		String budan = listData.get(position).getBudan();
		// A budan of "1" uses the stored drop-off text as is and skips any coordinate lookup.
		if(!TextUtils.isEmpty(budan) && "1".equals(budan)){
			holder.endaddressView.setText(listData.get(position).getDownplace());
		}else {
			String endpoint = listData.get(position).getEndpoint();
			if(!TextUtils.isEmpty(endpoint) && !"null".equals(endpoint)){
				// endpoint is "longitude|latitude"
				String[] endlatlon = endpoint.split("\\|");
				double lan = Double.parseDouble(endlatlon[1]);
				double log = Double.parseDouble(endlatlon[0]);
				Log.e("gac","lan:"+lan);
				Log.e("gac","log"+log);
				LatLng ll = new LatLng(lan, log);
				BaiduAddress bdadr = new BaiduAddress(ll);
				// getAddress runs in doInBackground, off the main thread; the view keeps its
				// current text until onPostExecute runs on the main thread.
				new AsyncTask<String, Object, String>(){

					@Override
					protected String doInBackground(String... arg0) {
						String addr = bdadr.getAddress();
						// If getAddress returns null, it is called once more.
						if(addr == null){
							addr = bdadr.getAddress();
						}
						return addr;
					}
					@Override
					protected void onPostExecute(String result) {
						if(result != null && finalView.endaddressView.getTag() == rowItem)
						finalView.endaddressView.setText(result);
					}
				}.execute(endlatlon[1], endlatlon[0]);
			}else{
				// With no usable point, the downplace text is shown, or the nullstr resource when
				// that is empty or "null".
				String downlocation = listData.get(position).getDownplace();
				if(!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)){
					finalView.endaddressView.setText(downlocation);
				}else {
					finalView.endaddressView.setText(R.string.nullstr);
				}
			}
		}

		// Same three-way choice as for the drop-off place, applied to upplace and startpoint.
		if(!TextUtils.isEmpty(budan) && "1".equals(budan)){
			finalView.startaddressView.setText(listData.get(position).getUpplace());
		}else {
			String startpoint = listData.get(position).getStartpoint();
			if(!TextUtils.isEmpty(startpoint) && !"null".equals(startpoint)){
				String[] latlon = startpoint.split("\\|");
				double lan = Double.parseDouble(latlon[1]);
				double log = Double.parseDouble(latlon[0]);
				Log.e("gac","lan:"+lan);
				Log.e("gac","log"+log);
				LatLng ll = new LatLng(lan, log);
				BaiduAddress bdadr = new BaiduAddress(ll);
				new AsyncTask<String, Object, String>(){

					@Override
					protected String doInBackground(String... arg0) {
						String addr = bdadr.getAddress();
						if(addr == null){
							addr = bdadr.getAddress();
						}
						return addr;
					}
					@Override
					protected void onPostExecute(String result) {
						if(result != null && finalView.startaddressView.getTag() == rowItem)
						finalView.startaddressView.setText(result);
					}
				}.execute(latlon[1], latlon[0]);
			}else{
				String ups = listData.get(position).getUpplace();
				if(!TextUtils.isEmpty(ups) && !"null".equals(ups)){
					finalView.startaddressView.setText(ups);
				}else {
					finalView.startaddressView.setText(mContext.getResources().getString(R.string.nullstr));
				}
			}
		}

		// && binds tighter than ||, so the icon is hidden when any one of three holds: role "2"
		// with an area id starting 0100102106; role "1" with that prefix and ismajor "false"; or
		// an area id starting 0100102114 with ismajor "false". E.g. role "1", that first prefix
		// and ismajor "true" matches none, so the icon shows.
		if(!TextUtils.isEmpty(role_type) && "2".equals(role_type) && !TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106") ||
				(!TextUtils.isEmpty(role_type) && "1".equals(role_type) && !TextUtils.isEmpty(areaid) && areaid.startsWith("0100102106") && !TextUtils.isEmpty(ismajor)
						&& "false".equals(ismajor))||
				(!TextUtils.isEmpty(areaid) && areaid.startsWith("0100102114") && !TextUtils.isEmpty(ismajor)
						&& "false".equals(ismajor))){
			// Both branches set visibility so a recycled row never keeps the previous item's icon
			// state.
			holder.locationincar.setVisibility(View.GONE);
		}else{
			holder.locationincar.setVisibility(View.VISIBLE);
		}

		holder.locationincar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The item is read at click time; bianhao is passed as idenNo, and applyid becomes
				// a String through the empty-string prefix.
				FeeDetailBean carStatus = listData.get(position);
				Intent intent = new Intent(mContext, CarTraceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("idenNo", carStatus.bianhao);
				bundle.putString("carNo", carStatus.getCarno());
				bundle.putString("applyId", ""+carStatus.getApplyid());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.callusephoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials the number shown in the row, including the fallback above.
				dialOrMessage(dialphone);
			}
		});
		return convertView;
	}
	    /**
	     * Opens the dialer prefilled with content; if no app handles ACTION_DIAL, the exception is
	     * caught and the click has no effect.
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
			public TextView carnoView;
			public TextView starttimeView;
			public TextView usernameView;
			public TextView reasonView;
			public TextView driverView;
			public TextView endtimeView;
			public TextView startaddressView;
			public TextView endaddressView;
			public TextView moneyView;
			public TextView lchengView;
			public TextView deptView;
			public TextView driveView;
			public TextView userphoneView;
			public TextView applytimeView;
			public ImageView locationincar;
			public LinearLayout callusephoneLayout;
	}
}
