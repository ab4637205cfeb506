/*
 * Shows the details of one car request for dispatch staff together with a numbered list of related
 * car records fetched from the server. onCreate binds the views, fills the header from intent
 * extras and an OrderStatusBean passed as "carStatus", then posts the apply id to
 * Constant.GET_CAR_LIST_FOR__DIAODU and shows the returned beans in a ListView. Start and end
 * places are shown either as passed text or, when "flag" is set and the order is not a "budan"
 * order, by reverse geocoding "|"-separated coordinates through BaiduAddress on a background
 * thread. Tapping the phone row dials the stored user phone.
 */
package com.obvoto.careasy.activity.orderstatus;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.orderstatus.CarStatusForDiaoDuAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.CarStatusForDiaoDuBean;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarStatusForDiaoDuActivity extends BaseActivity implements View.OnClickListener {
	public static String TAG = CarStatusForDiaoDuActivity.class.getName();

	private ListView listView;
	private List<CarStatusForDiaoDuBean> mList;
	private CarStatusForDiaoDuAdapter mAdapter;

	private Intent intent;
	private Bundle bundle;
	private String budan;// 0不补单 1补单
	private String starttime, endtime, uplocation, downlocation, startpoint,endpoint, idenNo, applyId, feemoney;
	private String userphone;
	private boolean flag; // 是否通过百度获取地址

	private boolean networkState;

	private TextView applynoView, startDateView, userpersonView, reasonView, lichengView, feeView, endDateView,
			uplocationView, downlocationView, userpersonphoneView, userpersondanweiView;
	private LinearLayout callshenqingphoneLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_car_status_fordiaodu);
		// initView must run before initIntent, which writes straight into the bound views, and
		// initIntent must run before requestData, which sends the applyId it reads.
		initView();
		initIntent();
		initTitle();
		requestData();
	}

	private void initTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
		tv_title.setText(getResources().getString(R.string.ycxq));
		Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarStatusForDiaoDuActivity.this.finish();
			}
		});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		applynoView = (TextView) findViewById(R.id.applyno);
		startDateView = (TextView) findViewById(R.id.startDate);
		userpersonView = (TextView) findViewById(R.id.userperson);
		userpersonphoneView = (TextView) findViewById(R.id.userpersonphone);
		userpersondanweiView = (TextView) findViewById(R.id.userpersondanwei);
		uplocationView = (TextView) findViewById(R.id.uplocation);
		downlocationView = (TextView) findViewById(R.id.downlocation);
		reasonView = (TextView) findViewById(R.id.reason);
		lichengView = (TextView) findViewById(R.id.licheng);
		feeView = (TextView) findViewById(R.id.fee);
		endDateView = (TextView) findViewById(R.id.endDate);

		callshenqingphoneLayout = (LinearLayout) findViewById(R.id.callshenqingphone);

		callshenqingphoneLayout.setOnClickListener(this);
	}

	private void initIntent() {
		intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				budan = bundle.getString("budan");
				starttime = bundle.getString("starttime");
				endtime = bundle.getString("endtime");
				uplocation = bundle.getString("uplocation");
				downlocation = bundle.getString("downlocation");
				idenNo = bundle.getString("idenNo");
				applyId = bundle.getString("applyId");
				flag = bundle.getBoolean("flag", false);
				endpoint = bundle.getString("endpoint");
				startpoint = bundle.getString("startpoint");
				// get from detail
				OrderStatusBean  carStatus = (OrderStatusBean) bundle.getSerializable("carStatus");		
				String totalmile = carStatus.getTotalmile();
				// Mileage and fee fall back to "0" when absent or the literal "null", so a blank
				// number is never displayed.
				if (!TextUtils.isEmpty(totalmile) && !"null".equals(totalmile)) {
					lichengView.setText(totalmile);
				} else {
					lichengView.setText("0");
				}
				feemoney = bundle.getString("feemoney");
				if (!TextUtils.isEmpty(feemoney) && !"null".equals(feemoney)) {
					feeView.setText(feemoney);
				} else {
					feeView.setText("0");
				}				
				// String concatenation shows a missing value as the text "null" rather than
				// leaving the view blank.
				applynoView.setText("" + idenNo);
				// This value is later replaced by the "starttime" extra at the end of the method,
				// so the extra is what the user sees.
				startDateView.setText("" + carStatus.getStarttime());
				userpersonView.setText("" + carStatus.getUsername());
				reasonView.setText("" + carStatus.getReason());
				// 起点处理
				if (flag) {
					if (!TextUtils.isEmpty(budan) && "1".equals(budan)) {//是否补单 1为补单
						if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
							uplocationView.setText(uplocation);
						} else {
							uplocationView.setText(getResources().getString(R.string.nullstr));
						}
					} else if (!TextUtils.isEmpty(startpoint) && !"null".equals(startpoint)) {
						// The two halves are passed in reverse order, so "x|y" calls
						// getJsonAddr("y", "x"); the network lookup runs in doInBackground, off
						// the main thread.
						final String[] str = startpoint.split("\\|");
						new AsyncTask<String, Object, String>() {
							@Override
							protected String doInBackground(String... arg0) {
								return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(arg0[0], arg0[1]));
							}

							@Override
							protected void onPostExecute(String result) {
								// onPostExecute runs on the main thread, so the view can be
								// updated here; until then it keeps its layout text.
								uplocationView.setText(result);
							}
						}.execute(str[1], str[0]);
					} else if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
						uplocationView.setText(uplocation);
					} else {
						uplocationView.setText(getResources().getString(R.string.nullstr));
					}
					// 结束点处理
					if (!TextUtils.isEmpty(budan) && "1".equals(budan)) {
						if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
							downlocationView.setText(downlocation);
						} else {
							downlocationView.setText(getResources().getString(R.string.nullstr));
						}
					} else if (!TextUtils.isEmpty(endpoint) && !"null".equals(endpoint)) {
						final String[] str = endpoint.split("\\|");
						new AsyncTask<String, Object, String>() {
							@Override
							protected String doInBackground(String... arg0) {
								return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(arg0[0], arg0[1]));
							}

							@Override
							protected void onPostExecute(String result) {
								downlocationView.setText(result);
							}
						}.execute(str[1], str[0]);
					} else if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
						downlocationView.setText(downlocation);
					} else {
						downlocationView.setText(getResources().getString(R.string.nullstr));
					}
				} else {
					if (!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
						uplocationView.setText(uplocation);
					} else {
						uplocationView.setText(getResources().getString(R.string.nullstr));
					}
					if (!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
						downlocationView.setText(downlocation);
					} else {
						downlocationView.setText(getResources().getString(R.string.nullstr));
					}
				}
				// 终点处理结束
				userphone = carStatus.getUsepersonphone();
				String userdept = carStatus.getOrganname();
				if (!TextUtils.isEmpty(userphone) && !"null".equals(userphone)) {
					userpersonphoneView.setText(userphone);
				} else {
					userpersonphoneView.setText(getResources().getString(R.string.nullstr));
				}
				if (!TextUtils.isEmpty(userdept) && !"null".equals(userdept)) {
					userpersondanweiView.setText(userdept);
				} else {
					userpersondanweiView.setText(getResources().getString(R.string.nullstr));
				}

				// The start and end date views are set last, so these extras overwrite any earlier
				// text in them.
				startDateView.setText(starttime);
				endDateView.setText(endtime);
			}
		}
	}

	private void requestData() {
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		// 请求参数Map
		final Map<String, String> reqParmMap = new HashMap<String, String>();

		// applyId comes from the intent extras, so initIntent must have run first.
		reqParmMap.put("apply_id", applyId);
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				Log.e(TAG, "ResultMap:" + resultMap.toString());
				// A non-success result shows the server's "message" text and leaves the list
				// unset.
				if (!((String) resultMap.get("result")).equals("success")) {// 如果请求失败
					showCustomToast(resultMap.get("message").toString());
				} else {
					String reqResultStr = resultMap.get("model").toString();
					Log.e(TAG, "reqResultStr:" + reqResultStr);
					String listStr = StringUtils.transJsonToMap(reqResultStr).get("list").toString();
					TypeToken<List<CarStatusForDiaoDuBean>> typeToken = new TypeToken<List<CarStatusForDiaoDuBean>>() {
					};
					// The "list" field is a JSON array string that the TypeToken lets Gson turn
					// into CarStatusForDiaoDuBean objects.
					List<CarStatusForDiaoDuBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);
					if (taskPOJOList != null && taskPOJOList.size() != 0) {
						// Rows are numbered from 1 in response order, so three beans get num
						// values 1, 2 and 3 before the adapter is built.
						int count = 0;
						mList = new ArrayList<CarStatusForDiaoDuBean>();
						for (int i = 0; i < taskPOJOList.size(); i++) {
							count++;
							taskPOJOList.get(i).num = count;
							mList.add(taskPOJOList.get(i));
						}
						mAdapter = new CarStatusForDiaoDuAdapter(CarStatusForDiaoDuActivity.this, mList);
						listView.setAdapter(mAdapter);
					} else {
						showCustomToast(getString(R.string.no_data));
					}
				}
			}
		});
		commAsyncTask.execute(Constant.GET_CAR_LIST_FOR__DIAODU, reqParmMap);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.callshenqingphone:
			// Dials the phone number taken from the OrderStatusBean in initIntent.
			ActivityUtils.dial(userphone, this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
