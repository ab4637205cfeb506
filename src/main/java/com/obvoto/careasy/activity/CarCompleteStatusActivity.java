/*
 * Shows one finished car order: its fields, pickup and drop-off places, fee, and a log of status
 * changes. onCreate binds views, then readExtras fills them from intent strings and a CarInfor
 * parcelable. If the network was up at startup, LoadCarStatusTask then fetches the status log for
 * applyId and showItems lists it. Pickup and drop-off come from plain text extras or, for flagged
 * orders whose budan is not "1", from reverse-geocoding a "|"-separated coordinate pair in the
 * background. Taps go back, reload the log, open FeeDetailActivity or call the stored phone
 * number.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.myorder.FeeDetailActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.OrderLogBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.CallUtil;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCompleteStatusActivity extends Activity implements OnClickListener{
	private Intent intent;
	private Bundle extras;
	private ImageView backButton;
	private LinearLayout refreshLayout;
	private String applyId;
	/**
	 * Holds OrderLogBean entries, set by LoadCarStatusTask before it calls showItems.
	 */
	List items; 
	private ListView listView;
	private CarStatusAdapter adapter;
	private boolean netOk;
	private String carStatus;
	private TextView applyNoView;
	private TextView startDateView;
	private TextView endDateView;
	private TextView reasonView;
	private TextView userPersonView;
	private TextView personPhoneView;
	private TextView personUnitView;
	private String startPoint;
	private String endPoint;
	private String idenNo;
	private String budan;
	TextView upLocationView;
	TextView downLocationView;
	private String upLocation;
	private String downLocation;
	private String departTime;
	private boolean flag;
	private String startTime;
	private String endTime;
	private TextView moneyView;
	private String feeMoney;
	private TextView carPersonView;
	private LinearLayout feeDetailLayout;
	private LinearLayout callPhoneLayout;
	private TextView userPhoneView;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_car_complete_status);

		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);

		// initViews must come first because readExtras writes straight into the views, and
		// readExtras sets applyId before loadIfOnline uses it.
		initViews();
		readExtras();
		loadIfOnline();
	}

	private void initViews() {
		netOk = NetworkUtils.isNetworkAvailable(this);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		refreshLayout = (LinearLayout) findViewById(R.id.refresh);
		listView = (ListView) findViewById(R.id.listView);
		applyNoView = (TextView) findViewById(R.id.applyno);
		startDateView = (TextView) findViewById(R.id.startDate);
		reasonView = (TextView) findViewById(R.id.reason);
		endDateView = (TextView) findViewById(R.id.endDate);
		userPersonView = (TextView) findViewById(R.id.userperson);
		personPhoneView = (TextView) findViewById(R.id.userpersonphone);
		personUnitView = (TextView) findViewById(R.id.userpersondanwei);
		upLocationView = (TextView) findViewById(R.id.uplocation);
		downLocationView = (TextView) findViewById(R.id.downlocation);
		moneyView = (TextView) findViewById(R.id.money);
		feeDetailLayout = (LinearLayout) findViewById(R.id.layoutfeedetail);
		carPersonView = (TextView) findViewById(R.id.usercarperson);
		userPhoneView = (TextView) findViewById(R.id.userphone);
		callPhoneLayout = (LinearLayout) findViewById(R.id.callphone);

		backButton.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		feeDetailLayout.setOnClickListener(this);
		callPhoneLayout.setOnClickListener(this);
	}

	private void readExtras() {
		intent = getIntent();
		if (null != intent) {
			extras = intent.getExtras();
			if (null != extras) {
				budan = extras.getString("budan");
				startTime =  extras.getString("starttime");
				endTime =  extras.getString("endtime");
				idenNo =  extras.getString("idenNo");
				applyId = extras.getString("applyId");
				flag = extras.getBoolean("flag");
				startPoint = extras.getString("startpoint");
				endPoint = extras.getString("endpoint");
				feeMoney =  extras.getString("feemoney");
				departTime = extras.getString("jiaochetime");
				upLocation =  extras.getString("uplocation");
				downLocation =  extras.getString("downlocation");
				// The "carStatus" extra must hold a CarInfor; its car id decides below whether the
				// fee row appears.
				CarInfor carInfor = extras.getParcelable("carStatus");
				carStatus = carInfor.getCarId();
				// Concatenating "" shows a missing value as the text "null".
				applyNoView.setText(idenNo+"");
				// startDateView is written up to three times, and the startTime text set near the
				// end of this block always wins.
				startDateView.setText(carInfor.getCarOwner()+"");
				userPersonView.setText(carInfor.getSeatCount()+"");
				reasonView.setText(carInfor.getCarYear()+"");
				String cancelReason = carInfor.getCancelReason();
				if (!TextUtils.isEmpty(cancelReason)&&!"null".equals(cancelReason)) {
					carPersonView.setText(cancelReason);
				}else{
					carPersonView.setText(carInfor.getSeatCount());
				}
				// getRemark also feeds personPhoneView below, so the same value appears twice; it
				// is the number dialed from the call row.
				phone =  carInfor.getRemark();
				userPhoneView.setText(phone);
				// Only status "5" shows the fee row, and a missing or "null" fee is shown as "0".
				if (carStatus.equals("5")) {
					feeDetailLayout.setVisibility(View.VISIBLE);				
					if (!TextUtils.isEmpty(feeMoney)&& !"null".equals(feeMoney)) {
					    moneyView.setText(feeMoney);
					}else{
						moneyView.setText("0");
					}
				}

				// flag chooses where the places come from; when it is false, only the text extras
				// are used.
				if (flag) {
					if (!TextUtils.isEmpty(departTime)&&!"null".equals(departTime)) {
					    startDateView.setText(departTime);
					}else {
						startDateView.setText("");
					}
					// When budan is "1" the text extras are used. Otherwise the coordinates take
					// priority, then the text, then the nullstr placeholder.
					if (!TextUtils.isEmpty(budan)&&"1".equals(budan)) {
						if (!TextUtils.isEmpty(upLocation)&&!"null".equals(upLocation)) {
						    upLocationView.setText(upLocation);
						}else{
							upLocationView.setText(getResources().getString(R.string.nullstr));
						}
					}else{
						if (!TextUtils.isEmpty(startPoint)&&!"null".equals(startPoint)) {
						    // split takes a regex, so the bar is escaped. The parts are passed
						    // swapped: "a|b" sends (b, a), and the task takes latitude first. A
						    // value without "|" has no index 1 and throws.
						    String[] itemsLoc = startPoint.split("\\|");
							// Runs in the background; the view keeps its old text until the
							// address arrives.
							new UpLocationGeocodeTask(this).execute(itemsLoc[1],itemsLoc[0]);
						}else if(!TextUtils.isEmpty(upLocation)&&!"null".equals(upLocation)){
							upLocationView.setText(upLocation);
						}else{
							upLocationView.setText(getResources().getString(R.string.nullstr));
						}
					}
					if (!TextUtils.isEmpty(budan)&&"1".equals(budan)) {
						if (!TextUtils.isEmpty(downLocation)&&!"null".equals(downLocation)) {
						    downLocationView.setText(downLocation);
						}else{
							downLocationView.setText(getResources().getString(R.string.nullstr));
						}
					}else{
						if (!TextUtils.isEmpty(endPoint)&&!"null".equals(endPoint)) {
						    String[] itemsLoc = endPoint.split("\\|");
							// Same swap as for the pickup point, but the address lands in
							// downLocationView.
							new DownLocationGeocodeTask(this).execute(itemsLoc[1],itemsLoc[0]);
						}else if(!TextUtils.isEmpty(downLocation)&&!"null".equals(downLocation)){
							downLocationView.setText(downLocation);
						}else{
							downLocationView.setText(getResources().getString(R.string.nullstr));
						}
					}	
				}else{
					if (!TextUtils.isEmpty(upLocation)&&!"null".equals(upLocation)) {
					    upLocationView.setText(upLocation);
					}else{
						upLocationView.setText(getResources().getString(R.string.nullstr));
					}
					if (!TextUtils.isEmpty(downLocation)&&!"null".equals(downLocation)) {
					    downLocationView.setText(downLocation);
					}else{
						downLocationView.setText(getResources().getString(R.string.nullstr));
					}
				}
				String motorcadeName = carInfor.getRemark();
				String payoffType = carInfor.getFuelType();

				// These unconditional writes replace any earlier text in both date views.
				startDateView.setText(startTime);
				endDateView.setText(endTime);
				// A missing or "null" value shows the nullstr placeholder, as in the other fields.
				if(!TextUtils.isEmpty(motorcadeName)&&!"null".equals(motorcadeName)){
				    personPhoneView.setText(motorcadeName);
				}else{
					personPhoneView.setText(getResources().getString(R.string.nullstr));
				}

				if(!TextUtils.isEmpty(payoffType)&&!"null".equals(payoffType)){			
				    personUnitView.setText(payoffType);
				}else{
					personUnitView.setText(getResources().getString(R.string.nullstr));
				}				
			}	
		}
	}

	private void loadIfOnline() {
		// Only the first load checks the network; the refresh row calls loadCarStatus directly.
		if (netOk) {
			loadCarStatus();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadCarStatus() {

		new LoadCarStatusTask(this).execute(applyId,
				AppConstants.CAR_STATUS_URL);
	}
	/**
	 * 展示所有历史记录
	 */
	final void showItems(){
		adapter = new CarStatusAdapter(this, this, items);
		listView.setAdapter(adapter);
		// Selecting position items.size() moves the list to its last rows.
		listView.setSelection(items.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.refresh:
			loadCarStatus();
			break;
		case R.id.layoutfeedetail:
			openFeeDetail();			
			break;
		case R.id.callphone:
			CallUtil.call(0, phone, this);
			break;
		}
	}

	private void openFeeDetail() {
		Intent intent = new Intent(this, FeeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("applyId",applyId);
		bundle.putString("fee", feeMoney);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 按 applyId 取订单的状态记录（model.list），交给 showItems 展示 */
	static class LoadCarStatusTask extends HttpPostAsyncTask {
		private final CarCompleteStatusActivity activity;

		LoadCarStatusTask(CarCompleteStatusActivity activity) {
			super(activity, null);
			this.activity = activity;
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			Map<String, String> req = new HashMap<String, String>();
			// params[0] is the applyId and params[1] the URL, matching the order used in
			// loadCarStatus.
			req.put("applyid", (String) params[0]);
			return super.doInBackground(params[1], req);
		}

		@Override
		protected void complete(Map<String, Object> resultMap, Map<String, String> reqMap) {
			// Any result other than "success" shows the server message; String.valueOf turns a
			// missing message into "null".
			if (!"success".equals(resultMap.get("result"))) {
				Toast.makeText(activity, String.valueOf(resultMap.get("message")), Toast.LENGTH_SHORT).show();
				return;
			}
			// The model value is JSON text. Its "list" member is turned back into text and then
			// parsed into OrderLogBean objects.
			String list = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
			activity.items = StringUtils.convertMapToList(list, new TypeToken<List<OrderLogBean>>() {});
			activity.showItems();
		}
	}

	/** 上车点坐标（纬度, 经度）反查地址，显示在上车地点 */
	static class UpLocationGeocodeTask extends AsyncTask<String, Void, String> {
		final CarCompleteStatusActivity activity;

		UpLocationGeocodeTask(CarCompleteStatusActivity activity) {
			this.activity = activity;
		}

		/**
		 * Chooses the target view. DownLocationGeocodeTask overrides only this method and shares
		 * the geocoding steps.
		 */
		TextView target() {
			return activity.upLocationView;
		}

		@Override
		protected String doInBackground(String... latLng) {
			// Works in two steps: fetch the JSON for the coordinate pair, then pull the address
			// out of it.
			return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(latLng[0], latLng[1]));
		}

		@Override
		protected void onPostExecute(String address) {
			target().setText(address);
		}
	}

	/** 下车点坐标反查地址，显示在目的地 */
	static class DownLocationGeocodeTask extends UpLocationGeocodeTask {
		DownLocationGeocodeTask(CarCompleteStatusActivity activity) {
			super(activity);
		}

		@Override
		TextView target() {
			return activity.downLocationView;
		}
	}

	/** 状态记录列表：序号、内容、时间 */
	static class CarStatusAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<OrderLogBean> data;

		CarStatusAdapter(Context context, Activity activity, List<OrderLogBean> data) {
			this.inflater = activity.getLayoutInflater();
			this.data = data;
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
			// Ids are just positions, since rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and inflating with attachToRoot false lets the ListView
			// add the row itself.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.car_easy_car_status_item, parent, false);
			}
			// Each call looks up the three text views again instead of caching them.
			OrderLogBean log = data.get(position);
			((TextView) convertView.findViewById(R.id.poi_num)).setText(log.num);
			((TextView) convertView.findViewById(R.id.poi_status)).setText(log.getContent());
			((TextView) convertView.findViewById(R.id.poi_time)).setText(log.getDateCreated());
			return convertView;
		}
	}
}
