/*
 * Shows one scheduled bus's details and its position relative to the user. The intent supplies an
 * organisation id and two |-separated strings of bus names and car numbers, matched by position;
 * the spinner shows the names, and the selected position picks carNo. CarDetailTask posts the
 * organisation id and carNo and fills in times, route ends, stops, update time and the bus
 * address. Meanwhile a Baidu LocationClient reports the user's position, which BusLocationListener
 * turns into an address and, when bus coordinates are set, a distance. Refresh restarts location
 * and repeats the query.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.schedulebus.BusDetailsLocationActivity;
import com.obvoto.careasy.utils.HttpClientUtils;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;
import com.obvoto.careasy.adapter.BusStationAdapter;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.BusStation;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班车详情
 *
 */
public class BusDetailsActivity extends Activity implements View.OnClickListener {
	private Intent intent;
	private Bundle extras;
	private String organId = "";
	private String busNames;
	private String carNos;
	private ImageView backButton;
	private ImageView refreshButton;
	private ImageView titleRefreshButton;
	private Spinner busSpinner;
	TextView busNoView;
	TextView startTimeView;
	TextView endTimeView;
	TextView startWorkStartView;
	TextView startWorkEndView;
	TextView goOffStartView;
	TextView goOffEndView;
	TextView updateTimeView;
	TextView myLocationView;
	TextView carTipView;
	TextView carLocationView;
	TextView busNameView;
	TextView distanceView;
	private ListView stationList;
	private LinearLayout tempLayout;
	/**
	 * Stop list built from the last detail response, numbered from 1.
	 */
	List stations ;
	private BusStationAdapter stationAdapter;
	ProgressBar viewRefreshBar;
	ProgressBar carRefreshBar;
	//没找到班车的提示
	TextView tipView;
	private boolean netAvailable;
	private ImageView mapButton;
	private String[] busNameArray;
	/**
	 * Parallel to busNameArray: entry i holds the car number of the bus named at spinner position
	 * i.
	 */
	String[] carNoArray;
	private ArrayAdapter spinnerAdapter = null;
	/**
	 * Spinner position sent by the caller as a string; empty means the first bus.
	 */
	private String position = "";
	private int selectedIndex = 0;
	String carNo = "";
	/**
	 * Bus coordinates as text from the last detail response; a missing server value arrives as the
	 * text null, which both openMap and the distance check reject.
	 */
	String carLat;
	String carLon;
	/**
	 * The user's position as text; null until the first location result arrives.
	 */
	String myLat;
	String myLon;

	////////////我的位置/////////////

    // 纬度坐标
    double latitude = 0.0;
    // 经度坐标
    double longitude = 0.0;
	LocationClient locationClient = null;
	/**
	 * Counts the location results received; refresh resets it to 0.
	 */
	int locationTicks = 0;
	/**
	 * 定位监听器
	 */
	private BDLocationListener locationListener = new BusLocationListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_busdetails);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);
		initViews();
		startLocation();
		readIntent();
		checkNetThenLoad();
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		backButton = (ImageView) this.findViewById(R.id.btn_title_back);
		busSpinner = (Spinner) this.findViewById(R.id.spin_carname);
		busNoView = (TextView) this.findViewById(R.id.busno);
		startTimeView = (TextView) this.findViewById(R.id.starttime);
		endTimeView = (TextView) this.findViewById(R.id.endtime);
		startWorkStartView = (TextView) this.findViewById(R.id.startwork_startlocation);
		startWorkEndView = (TextView) this.findViewById(R.id.startwork_endlocation);
		goOffStartView = (TextView) this.findViewById(R.id.gooffwork_startlocation);
		goOffEndView = (TextView) this.findViewById(R.id.gooff_endlocation);
		tipView = (TextView) findViewById(R.id.textViewshow);
		stationList = (ListView) findViewById(R.id.listView);
		refreshButton = (ImageView) this.findViewById(R.id.refresh);
		updateTimeView = (TextView)findViewById(R.id.updatetime);
		myLocationView = (TextView)findViewById(R.id.nowyoulocation);
		carTipView = (TextView)findViewById(R.id.cartipenames);
		carLocationView = (TextView)findViewById(R.id.nowcarlocation);
		busNameView = (TextView)findViewById(R.id.busnametip);
		distanceView = (TextView)findViewById(R.id.distance);
		viewRefreshBar = (ProgressBar)findViewById(R.id.viewrefresh);
		carRefreshBar = (ProgressBar)findViewById(R.id.carviewrefresh);
		titleRefreshButton = (ImageView)findViewById(R.id.titlerefresh);
		mapButton = (ImageView)findViewById(R.id.locationinmap);
		tempLayout = (LinearLayout)findViewById(R.id.temp1);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        titleRefreshButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        tempLayout.setOnClickListener(this);
	}
	/**
	 * 读传进来的ID
	 */

	private void readIntent(){
		intent = getIntent();
		if(intent!=null){
			extras = intent.getExtras();
			if(extras!=null){
				organId = extras.getString("organid");
				busNames = extras.getString("busnameItems");
				carNos = extras.getString("buscarnos");
				position = extras.getString("position");
				// split takes a regular expression, so the bar is escaped; "A|B" gives {"A","B"}.
				busNameArray = busNames.split("\\|");
				carNoArray = carNos.split("\\|");
				//装载spinner数据
				spinnerAdapter = new ArrayAdapter<String>(BusDetailsActivity.this,  
		                  android.R.layout.simple_spinner_dropdown_item,  
		                  busNameArray);
				busSpinner.setAdapter(spinnerAdapter);
				if(!TextUtils.isEmpty(position)){
					// The position must be a valid index into carNoArray; for example, names
					// "A|B", numbers "c1|c2" and position "1" select B and car c2.
					selectedIndex = Integer.parseInt(position);
					busSpinner.setSelection(selectedIndex, true);
					carNo = carNoArray[selectedIndex];
				}
				else{
					busSpinner.setSelection(0, true);
					carNo = carNoArray[0];
				}

				//监听下拉
				busSpinner.setOnItemSelectedListener(new BusSpinnerSelectListener(this));
			}
		}
	}

	/**
	 * 开启定位
	 * @return void
	 */
	private void startLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Coordinates come back in Baidu's bd09ll latitude/longitude form, the same form later
		// passed to BaiduAddress.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		option.setProdName("CarEasyApp"); // 设置产品线名称
		// Asks for a result every 5000 ms while the client runs, though the listener stops the
		// client after each result it receives.
		option.setScanSpan(5*1000);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 关闭定位
	 */
	private void stopLocation() {
		// Does nothing unless the client is running; after it runs, both the client and the
		// listener are null, so refresh cannot start location again.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}


	/**
	 * 检查网络,有网络则进行数据初始化
	 */
	final void checkNetThenLoad(){
		// Network is read again on every call, because refresh and spinner changes also come
		// through here.
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		if(netAvailable){
			tipView.setVisibility(View.GONE);
			requestCarInfo();//为listView加载数据
		}
		else{
			tipView.setVisibility(View.VISIBLE);
			Toast.makeText(this,getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 请求班车信息
	 */
	private void requestCarInfo(){
		//1、请求班车信息
		new CarDetailTask(this).execute(
				new String[] { organId, carNo, AppConstants.BUS_DETAIL_URL });
	}

	/**
	 * 定制班车明细
	 * @param searchResponse
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void showStations(List searchResponse){
		stationAdapter = new BusStationAdapter(this, searchResponse);
		stationList.setAdapter(stationAdapter);
	}

    /**  
     *  
     * @param jsonObject JSON对象  
     */   
    public static String parseAddress(String jsonObject){   
       // Expects a JSON object whose result member holds formatted_address; any exception while
       // parsing, including a missing key, yields null.
       String formatted_address = null;   
       try {   
           JSONObject obj = new JSONObject(jsonObject);
           // getString returns the nested object as JSON text, which is then parsed a second time.
           String result = obj.getString("result");
           JSONObject resultObj = new JSONObject(result);
           formatted_address = resultObj.getString("formatted_address");
      } catch (Exception e) {   
           e.printStackTrace();   
      }   

       return formatted_address;   
   }

	/**
	 * 构造停靠站列表
	 * @param station
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List buildStationList(BusStation station){
		List staions = new ArrayList();
		if(station!=null){
			String stationStr = station.getStations();
			if(!TextUtils.isEmpty(stationStr)){
				// Each |-separated name becomes one stop numbered from 1: "A|B|C" gives 1 A, 2 B,
				// 3 C; an empty string gives an empty list.
				String[] stationArray = stationStr.split("\\|");
				for (int i = 0; i < stationArray.length; i++) {
					BusStation stati = new BusStation();
					stati.setStationNo((i+1)+"");
					stati.setStationName(stationArray[i]);
					staions.add(stati);
				}
			}
		}
		return staions;
	}

	@Override
	protected void onDestroy() {
		// Location is shut down before the base class tears the activity down.
		stopLocation();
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

	private void refresh(){
		// Clears the count and shows both progress bars; the location callback later hides
		// viewRefreshBar, and the bus query hides carRefreshBar.
		locationTicks=0;

		//1、显示progressbars
		carRefreshBar.setVisibility(View.VISIBLE);
		viewRefreshBar.setVisibility(View.VISIBLE);
		//2、启动百度定位
		locationClient.start();
		//3、请求班车当前信息
		checkNetThenLoad();
	}

	private void openMap(){
		// Both bus coordinates must be present and must not be the text null, which is the form a
		// missing server value takes.
		if(!TextUtils.isEmpty(carLat)&&!"null".equals(carLat)&&!TextUtils.isEmpty(carLon)&&!"null".equals(carLon)){
			Intent intent = new Intent(this, BusDetailsLocationActivity.class);
			Bundle data = new Bundle();
			data.putString("organid", organId);
			data.putString("carNo", carNo);

			// myLat and myLon are still null if no location result has arrived yet.
			data.putString("myLat", myLat);
			data.putString("myLon", myLon);


			intent.putExtras(data);
			startActivity(intent);
		}
		else{
			Toast.makeText(this, getResources().getString(R.string.weigetcarlocation), Toast.LENGTH_SHORT).show();

		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.refresh:
			//刷新
			refresh();
			break;
		case R.id.titlerefresh:
			//刷新
			refresh();
			break;
		case R.id.locationinmap:
			//打开Location覆盖物所在的Activity
			openMap();
			break;
		case R.id.temp1:
			//打开Location覆盖物所在的Activity
			openMap();
			break;
		default:
			break;
		}
	}

	/**
	 * 定位: 记下我的位置并显示地址; 已知班车位置时显示距离; 取到位置后停止定位(刷新时重新开始)
	 */
	static class BusLocationListener implements BDLocationListener {
		private final BusDetailsActivity activity;

		BusLocationListener(BusDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceiveLocation(com.baidu.location.BDLocation location) {
			final BusDetailsActivity a = activity;
			// A null location is ignored and leaves the client running.
			if (location == null) {
				return;
			}
			a.locationTicks++;
			a.latitude = location.getLatitude();
			a.longitude = location.getLongitude();
			a.myLat = a.latitude + "";
			a.myLon = a.longitude + "";
			// The address lookup runs on a background thread; only onPostExecute touches the
			// views.
			new android.os.AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					return parseAddress(BaiduAddress.getJsonAddr(params[0], params[1]));
				}

				@Override
				protected void onPostExecute(String address) {
					a.viewRefreshBar.setVisibility(View.GONE);
					a.myLocationView.setText(address);
					// The distance is worked out only here, from the bus coordinates set by the
					// latest finished detail query; if that query has not finished yet, no
					// distance appears until the next location result.
					if (!TextUtils.isEmpty(a.carLat) && !"null".equals(a.carLat) && !TextUtils.isEmpty(a.carLon) && !"null".equals(a.carLon)) {
						double distance = BaiduAddress.getDistance(a.latitude, a.longitude, Double.parseDouble(a.carLat), Double.parseDouble(a.carLon));
						// Math.round turns, for example, 1234.6 into 1235, which is followed by
						// the unit text.
						a.distanceView.setText(Math.round(distance) + a.getResources().getString(R.string.midictance));
					}
				}
			}.execute(a.myLat, a.myLon);
			if (a.locationClient != null) {
				// Stopped after each result, so the 5-second scan ends with the first result;
				// refresh starts it again.
				a.locationClient.stop();
			}
		}
	}

	/** 换一辆班车: 按下拉位置取车牌并重新查询 */
	static class BusSpinnerSelectListener implements android.widget.AdapterView.OnItemSelectedListener {
		private final BusDetailsActivity activity;

		BusSpinnerSelectListener(BusDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The spinner position indexes carNoArray, so both intent strings need the same number
			// of parts.
			activity.carNo = activity.carNoArray[position];
			// Each selection change starts a fresh detail query for the newly chosen car.
			activity.checkNetThenLoad();
		}

		@Override
		public void onNothingSelected(android.widget.AdapterView<?> parent) {
		}
	}

	/**
	 * 查询一辆班车: execute(单位id, 车牌, 地址); 显示线路、更新时间、班车位置和停靠站
	 */
	static class CarDetailTask extends android.os.AsyncTask<String, Void, BusStation> {
		private final BusDetailsActivity activity;
		private String carAddress;

		CarDetailTask(BusDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected BusStation doInBackground(String... params) {
			java.util.Map<String, String> req = new java.util.HashMap<String, String>();
			req.put("organid", params[0]);
			req.put("carno", params[1]);
			java.util.Map<String, Object> result = HttpClientUtils.commPostReqToServer(params[2], req, activity);
			// A null response or any result other than success returns null, which onPostExecute
			// shows as the not-found tip.
			if (result == null || !"success".equals(result.get("result"))) {
				return null;
			}
			BusStation bus = new BusStation();
			// String.valueOf turns a missing key into the text null, which is why later checks
			// compare against "null".
			bus.setBusname(String.valueOf(result.get("busname")));
			bus.setCarno(String.valueOf(result.get("carno")));
			bus.setWorktime(String.valueOf(result.get("worktime")));
			bus.setHometime(String.valueOf(result.get("hometime")));
			bus.setStations(String.valueOf(result.get("station")));
			bus.setTime(String.valueOf(result.get("time")));
			bus.setLatitude(String.valueOf(result.get("latitude")));
			bus.setLongitude(String.valueOf(result.get("longitude")));
			// The bus address is looked up here, on the background thread, and held in carAddress
			// for onPostExecute.
			carAddress = parseAddress(BaiduAddress.getJsonAddr(bus.getLatitude(), bus.getLongitude()));
			return bus;
		}

		@Override
		protected void onPostExecute(BusStation bus) {
			BusDetailsActivity a = activity;
			// The bus progress bar is hidden whatever the outcome.
			a.carRefreshBar.setVisibility(View.GONE);
			if (bus == null) {
				a.tipView.setVisibility(View.VISIBLE);
				return;
			}
			a.tipView.setVisibility(View.GONE);
			a.carLat = bus.getLatitude();
			a.carLon = bus.getLongitude();
			a.busNoView.setText(bus.getCarno());
			a.startTimeView.setText(bus.getWorktime());
			a.endTimeView.setText(bus.getHometime());
			// The first and last stops give both trips: "A|B|C" shows A to C for the work trip and
			// C to A for the return, while a single stop "A" shows A at all four ends.
			String[] items = bus.getStations().split("\\|");
			a.startWorkStartView.setText(items[0]);
			a.startWorkEndView.setText(items[items.length - 1]);
			a.goOffStartView.setText(items[items.length - 1]);
			a.goOffEndView.setText(items[0]);
			a.updateTimeView.setText(bus.getTime());
			a.busNameView.setText(bus.getBusname());
			a.carTipView.setText(bus.getBusname());
			a.carLocationView.setText(carAddress);
			// stations is rebuilt on every query, so the list always matches the car selected most
			// recently.
			a.stations = a.buildStationList(bus);
			a.showStations(a.stations);
		}
	}
}
