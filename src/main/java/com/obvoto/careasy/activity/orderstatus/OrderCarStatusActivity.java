/*
 * Shows one car-use application's details from extras in the launching Intent, then, if the
 * network was available at start, posts the application id and lists the returned log entries.
 * onCreate must call initView before initIntent, because initIntent writes into the views that
 * initView looks up, and checkNetWorkAndShowInfor must follow initIntent so that applyId is
 * already set. When the "flag" extra is true, the pickup and drop-off addresses are resolved in
 * background tasks from "|"-separated strings; otherwise the bean's place names are shown
 * directly. Tapping the fee row opens the fee detail screen, and tapping either phone row opens
 * the dialer.
 */
package com.obvoto.careasy.activity.orderstatus;

import android.app.ActionBar;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.myorder.FeeDetailActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.OrderLogBean;
import com.obvoto.careasy.bean.OrderStatusBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用车申请 详单
 */
public class OrderCarStatusActivity extends BaseActivity implements View.OnClickListener {
	private Intent intent = null;
	private Bundle bundle=null;
	/**
	 * Read once in initView and never refreshed, so the log request depends on connectivity at
	 * creation time only.
	 */
	private boolean networkState;
	private String idenNo;
	private String applyId;
	private String startpoint;
	private String endpoint;
	/**
	 * Chooses between the handover layout (expected handover time, addresses looked up from point
	 * strings) and the plain application layout.
	 */
	private boolean flag;
	private ListView listView;
	private TextView applynoView;
	private TextView startDateView;
	private TextView userpersonView;
	private TextView userpersonphoneView;
	private TextView userpersondanweiView;
	private TextView reasonView;
	private TextView uplocationView;
	private TextView downlocationView;
	private TextView applytimejiaocheView;
	private TextView moneyView;
	private LinearLayout detailView;
	/**
	 * Taken from the "feemoney" extra; displayed only when status is "5" and forwarded to the fee
	 * detail screen under the key "fee".
	 */
	private String fee;
	private String status;
	private TextView usercarpersonView;
	private TextView userphoneView;
	/**
	 * Number dialed by the callusephone row; filled in initIntent.
	 */
	private String userphone;
	/**
	 * Number dialed by the callshenqingphone row; filled in initIntent.
	 */
	private String myphone;
	private LinearLayout feedetailLayout;
	private LinearLayout callshenqingphoneLayout;
	private LinearLayout callusephoneLayout;
	private String jiaochetime;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_order_carstatus);
		// Views must exist before initIntent sets their text; swapping these two calls would
		// dereference null fields.
		initView();
		initIntent();
		initTitle();
		checkNetWorkAndShowInfor();
	}
	private void initView() {
		networkState = NetworkDetector.detect(this);
		listView= (ListView) findViewById(R.id.listView);
		applynoView= (TextView) findViewById(R.id.applyno);
		startDateView= (TextView) findViewById(R.id.startDate);
		userpersonView= (TextView) findViewById(R.id.userperson);
		userpersonphoneView= (TextView) findViewById(R.id.userpersonphone);
		userpersondanweiView= (TextView) findViewById(R.id.userpersondanwei);
		uplocationView= (TextView) findViewById(R.id.uplocation);
		downlocationView= (TextView) findViewById(R.id.downlocation);
		reasonView= (TextView) findViewById(R.id.reason);
		applytimejiaocheView= (TextView) findViewById(R.id.applytimejiaoche);
		moneyView= (TextView) findViewById(R.id.money);
		detailView= (LinearLayout) findViewById(R.id.feedetailslayout);
		feedetailLayout = (LinearLayout)findViewById(R.id.layoutfeedetail);
		usercarpersonView = (TextView)findViewById(R.id.usercarperson);
		userphoneView = (TextView)findViewById(R.id.userphone);
		callshenqingphoneLayout = (LinearLayout)findViewById(R.id.callshenqingphone);
		callusephoneLayout = (LinearLayout)findViewById(R.id.callusephone);
		// All three rows share this activity's onClick, which switches on the view id.
		feedetailLayout.setOnClickListener(this);
		callshenqingphoneLayout.setOnClickListener(this);
		callusephoneLayout.setOnClickListener(this);
	}
	private void initTitle(){
		ActionBar actionBar =getActionBar();

		//自定义actionbar的view
		actionBar.setCustomView(R.layout.action_bar_back_title);
		//自定义actionbar的TextView
		TextView tv_title=(TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
		tv_title.setText(getResources().getString(R.string.orderdetails));
		//自定义actionBar的Button
		Button bt_back=(Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderCarStatusActivity.this.finish();
			}
		});
		// Only DISPLAY_SHOW_CUSTOM is set, so the bar shows the custom title and back button in
		// place of the default title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initIntent() {
		intent =getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			if(bundle != null) {
				idenNo = bundle.getString("idenNo");
				applyId = bundle.getString("applyId");
				flag =  bundle.getBoolean("flag");
				startpoint = bundle.getString("startpoint");
				endpoint = bundle.getString("endpoint");
				fee = bundle.getString("feemoney");
				jiaochetime = bundle.getString("jiaochetime");
				// The carStatus extra is dereferenced without a check, so callers must supply it
				// with a non-null status.
				OrderStatusBean carStatus= (OrderStatusBean) bundle.getSerializable("carStatus");
				status = carStatus.getStatus();
				// Concatenating with an empty string turns a missing idenNo into the visible text
				// "null".
				applynoView.setText(""+idenNo);
				String longdate = carStatus.getStartusetime();
				String startdate = "";
				// The literal text "null" is treated like an empty value here and in each check
				// below.
				if(!TextUtils.isEmpty(longdate) && !"null".equals(longdate)) {
					startdate = DateUtils.getFormatFromLong(longdate);
				}
				startDateView.setText(""+startdate);
				userpersonView.setText(""+carStatus.getUsername());
				reasonView.setText(""+carStatus.getReason());
				String uplocation = carStatus.getUpplace();
				String downlocation = carStatus.getDownplace();
				String usercarperson = carStatus.getUseperson();
				userphone = carStatus.getUsepersonphone();
				// With no separate car user, the applicant's name is shown in that slot.
				if(!TextUtils.isEmpty(usercarperson) && !"null".equals(usercarperson)) {
					usercarpersonView.setText(usercarperson);
				}else {
					usercarpersonView.setText(carStatus.getUsername());
				}
				if(!TextUtils.isEmpty(userphone) && !"null".equals(userphone)) {
					userphoneView.setText(carStatus.getUsepersonphone());
				}else {
					userphoneView.setText(getResources().getString(R.string.nullstr));
				}
				// The fee row appears only for status "5"; for example a fee of null or "null"
				// displays as "0".
				if(status.equals("5")){
					feedetailLayout.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(fee) && !"null".equals(fee)) {
						moneyView.setText(fee);
					}else {
						moneyView.setText("0");
					}

				}
				// The handover layout relabels the date row and overwrites the start date written
				// above with jiaochetime, or with an empty string when it is missing.
				if(flag){
					applytimejiaocheView.setText(R.string.yujijiaochestrtime);
					if(!TextUtils.isEmpty(jiaochetime) && !"null".equals(jiaochetime)) {
						startDateView.setText(jiaochetime);
					}else {
						startDateView.setText("");
					}
					if(!TextUtils.isEmpty(startpoint) && !"null".equals(startpoint)){
						// The split uses an escaped pipe because split takes a regex; "a|b" gives
						// getJsonAddr("b", "a"), since the second part is passed first. A value
						// without "|" has no str[1].
						String [] str = startpoint.split("\\|");
						new AsyncTask<String, Object, String>() {

							@Override
							protected String doInBackground(String... params) {

								// The address lookup runs off the UI thread; onPostExecute then
								// sets the text on the UI thread.
								return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
							}

							@Override
							protected void onPostExecute(String result) {
								uplocationView.setText(result);

							}
						}.execute(str[1], str[0]);
					}else {
						uplocationView.setText(getResources().getString(R.string.nullstr));
					}
					if(!TextUtils.isEmpty(endpoint) && !"null".equals(endpoint)){
						// Same lookup as for startpoint, with the same argument order and the same
						// need for a "|".
						String [] str = endpoint.split("\\|");
						new AsyncTask<String, Object, String>() {

							@Override
							protected String doInBackground(String... params) {

								return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
							}

							@Override
							protected void onPostExecute(String result) {
								downlocationView.setText(result);

							}
						}.execute(str[1], str[0]);
					}else {
						downlocationView.setText(getResources().getString(R.string.nullstr));
					}
				}else {
					// The plain layout shows the place names stored in the bean rather than
					// looking them up.
					applytimejiaocheView.setText(R.string.applytime);
					if(!TextUtils.isEmpty(uplocation) && !"null".equals(uplocation)) {
						uplocationView.setText(uplocation);
					}else {
						uplocationView.setText(getResources().getString(R.string.nullstr));
					}
					if(!TextUtils.isEmpty(downlocation) && !"null".equals(downlocation)) {
						downlocationView.setText(downlocation);
					}else {
						downlocationView.setText(getResources().getString(R.string.nullstr));
					}
				}
				String userdept = carStatus.getOrganname();
				// myphone is kept in a field because the callshenqingphone click dials it later.
				myphone = carStatus.getPhone();
				if(!TextUtils.isEmpty(myphone) && !"null".equals(myphone)) {
					userpersonphoneView.setText(myphone);
				}else {
					userpersonphoneView.setText(getResources().getString(R.string.nullstr));
				}

				if(!TextUtils.isEmpty(userdept) && !"null".equals(userdept)) {
					userpersondanweiView.setText(userdept);
				}else {
					userpersondanweiView.setText(getResources().getString(R.string.nullstr));
				}
			}
		}
	}
	/**
	 * Without network at creation no request is made, so the log list stays empty and no message
	 * is shown.
	 */
	private void checkNetWorkAndShowInfor(){
		if(networkState) {
			execute();
		}
	}

	private void execute(){
		final Map<String,String> reqParmMap = new HashMap<>();
		// The only request parameter is the application id taken from the extras.
		reqParmMap.put("applyid",applyId);
		HttpPostAsyncTask commAsyncTask=new HttpPostAsyncTask(OrderCarStatusActivity.this,null);
		commAsyncTask.setShowDialog(0);
		Log.e("gac", "Request Message");
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
			@Override
			public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
				// The response map must carry "result"; any value other than "success" shows the
				// server's "message" as a toast.
				String reqResult = (String)resultMap.get("result");
				if(!reqResult.equals("success")){
					showCustomToast(resultMap.get("message").toString());
				}else {
					// The "model" JSON is turned into a map, and its "applyloglist" entry is
					// parsed into OrderLogBean objects through the TypeToken.
					String reqResultStr = resultMap.get("model").toString();
					Map<String,Object> myTaskMap = StringUtils.transJsonToMap(reqResultStr);
					String listStr = myTaskMap.get("applyloglist").toString();
					TypeToken<List<OrderLogBean>> typeToken = new TypeToken<List<OrderLogBean>>() {};
					List<OrderLogBean> taskPOJOList =  StringUtils.convertMapToList(listStr,typeToken);
					// A null or empty list leaves the adapter untouched, so whatever the list
					// showed before remains.
					if(taskPOJOList != null && taskPOJOList.size() != 0){
						messageInforList =  new ArrayList<>();
						int count = 0;
						// only entries with content are shown, numbered consecutively
						for(int i = 0; i < taskPOJOList.size(); i++){
							// For example, contents ["A", "", "B"] give two rows numbered "1" and
							// "2", and the empty entry is dropped.
							if(!TextUtils.isEmpty(taskPOJOList.get(i).content)){
								count++;
								taskPOJOList.get(i).num = ""+count;
								messageInforList.add(taskPOJOList.get(i));
							}
						}
						// Each successful response builds a fresh list and a fresh adapter.
						setAdapter();

					}
				}

			}
		});
		commAsyncTask.execute(Constant.MESSAGE_LOG_URL,reqParmMap);
	}

	private void setAdapter(){
		adapter = new MessageLogAdapter(OrderCarStatusActivity.this,messageInforList);
		listView.setAdapter(adapter);
		// Selecting the position equal to the size scrolls the list toward its end, so the newest
		// entries come into view.
		listView.setSelection(messageInforList.size());
	}

	/**
	 * Stays null until a successful response with at least one entry; the adapter holds this same
	 * list.
	 */
	private List<OrderLogBean> messageInforList = null;

	private MessageLogAdapter adapter=null;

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

	/**
	 * Shows each log entry's content, creation time and the sequence number assigned in execute.
	 * getItemId returns 0 for every row.
	 */
	private class MessageLogAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<OrderLogBean> listData;

		public MessageLogAdapter(Context context,List<OrderLogBean> mData) {
			this.mInflater = LayoutInflater.from(context);
			listData = mData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its holder stored in the tag only when ListView has no
			// recycled view to pass in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.car_easy_car_status_item, null);
				holder.applyStatusView = (TextView) convertView.findViewById(R.id.poi_status);
				holder.dateView = (TextView) convertView.findViewById(R.id.poi_time);
				holder.numView = (TextView) convertView.findViewById(R.id.poi_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row's text is rebound from the list every time, so recycled rows never keep
			// stale values.
			holder.applyStatusView.setText(listData.get(position).content);
			holder.dateView.setText(listData.get(position).dateCreated);
			holder.numView.setText(listData.get(position).num);

			return convertView;
		}

	}

	/**
	 * Caches the three text views of a row so getView does not repeat findViewById on recycled
	 * views.
	 */
	public final class ViewHolder {
		public TextView applyStatusView;
		public TextView dateView;
		public TextView numView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
			case R.id.layoutfeedetail:
				detail();
				break;
			case R.id.callshenqingphone:
				dialOrMessage(myphone);
				break;
			case R.id.callusephone:
				dialOrMessage(userphone);
				break;
			default:
				break;
		}
	}
	private void dialOrMessage(String content) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}
	private void detail(){
		// FeeDetailActivity receives the application id and the fee string under the keys
		// "applyId" and "fee".
		Intent intent = new Intent(this,FeeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("applyId",applyId);
		bundle.putString("fee",fee);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
