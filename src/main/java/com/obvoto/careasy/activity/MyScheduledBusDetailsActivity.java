/*
 * Shows the stations of one scheduled bus route and tracks the phone's own position while the
 * screen is open. onCreate binds the views, starts the Baidu location client and reads the route's
 * organisation, car numbers and titles from the launching intent. The pipe-separated bus names
 * fill the spinner. refresh then starts RouteTask with the organisation id, the car number and the
 * route URL. The refresh icons repeat that request through reload. The map icon and the temp1 area
 * open BusDetailsLocationActivity, but only once the car coordinate fields hold real values.
 * onDestroy releases the location client, so reload must not run after it.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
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
 * 班车路线详情
 */
public class MyScheduledBusDetailsActivity extends Activity implements View.OnClickListener {
	private Intent intent;
	private Bundle extras;

	private boolean isNetworkConnected;
	private BusStationAdapter adapter;
	/**
	 * Created in initLocationClient; stopLocation unregisters the listener, stops the client and
	 * sets this to null.
	 */
	LocationClient locationClient = null;
	/**
	 * BusLocationListener holds this activity; stopLocation sets this field to null after
	 * unregistering it.
	 */
	private BDLocationListener locationListener = new BusLocationListener(this);
	/**
	 * 返回图标
	 */
	private ImageView backImage;
	/**
	 * 班车选择
	 */
	private Spinner carSpinner;
	private ArrayAdapter typeAdapter = null;
	/**
	 * 刷新按钮
	 */
	private ImageView refreshImage;
	/**
	 * 底部车牌号
	 */
	TextView bottomLicenseView;

	TextView mCarSure, mCarCheck, upCed, downCed, upCmr, downCmr;
	
	private TextView driverView;
	
	private TextView driverPriceView;
	
	private ListView dataList;

	TextView noDataView;

	private TextView titleView;
	
	/**
	 * Starts as "" and is replaced from the "organid" extra; it is the first RouteTask argument
	 * and goes to the map screen.
	 */
	private String organId = "";

	private String busnameItems;

	private String busno;

	private String[] nodenames;

	/**
	 * One entry per pipe-separated value of the "buscarnos" extra.
	 */
	String[] carNos;

	List stationList;
	
	private String position = "";

	private int selectIndex = 0;
	
	private ImageView refreshImg,locationInMap;
	
	private RelativeLayout temp1;

	/**
	 * reload sets this back to 0 before restarting location.
	 */
	int locationCount = 0;
	double latitude = 0.0;
	double longitude = 0.0;
	/**
	 * Forwarded to the map screen as "myLon" and "myLat".
	 */
	String lon;
	String lat;
	/**
	 * 车辆定位
	 */
	String carLongitudenum;
	String carLatitudenum;
	/**
	 * From the "buscarno" extra; sent to RouteTask as its second argument and to the map screen as
	 * "carNo".
	 */
	String carNoS = "";

	TextView refreshdatetime, nownodeLoctionText, carNoText, locationText, busnametip, mileageView;
	
	ProgressBar refreshProgress, carRefreshProgress;
	
	private String company = "";
	
	private String scheduledBusName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if content was
		// already added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_my_scheduled_busdetails);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().register(this);
		// Read here first. refresh reads the network state again on each call.
		isNetworkConnected = NetworkUtils.isNetworkAvailable(this);
		
		backImage = (ImageView) findViewById(R.id.btn_title_back);
		carSpinner = (Spinner) findViewById(R.id.spin_carname);
		bottomLicenseView = (TextView) findViewById(R.id.busno);
		mCarSure = (TextView) findViewById(R.id.starttime);
		mCarCheck = (TextView) findViewById(R.id.endtime);
		upCed = (TextView) findViewById(R.id.startwork_startlocation);
		downCed = (TextView) findViewById(R.id.startwork_endlocation);
		upCmr = (TextView) findViewById(R.id.gooffwork_startlocation);
		downCmr = (TextView) findViewById(R.id.gooff_endlocation);
		noDataView = (TextView) findViewById(R.id.textViewshow);
		dataList = (ListView) findViewById(R.id.listView);
		refreshImg = (ImageView) findViewById(R.id.refresh);
		
		refreshdatetime = (TextView) findViewById(R.id.updatetime);
		nownodeLoctionText = (TextView) findViewById(R.id.nowyoulocation);
		carNoText = (TextView) findViewById(R.id.cartipenames);
		locationText = (TextView) findViewById(R.id.nowcarlocation);
		busnametip = (TextView) findViewById(R.id.busnametip);
		mileageView = (TextView) findViewById(R.id.distance);
		refreshProgress = (ProgressBar) findViewById(R.id.viewrefresh);
		carRefreshProgress = (ProgressBar) findViewById(R.id.carviewrefresh);
		refreshImage = (ImageView) findViewById(R.id.titlerefresh);
		locationInMap = (ImageView) findViewById(R.id.locationinmap);
		temp1 = (RelativeLayout) findViewById(R.id.temp1);
		
		titleView = (TextView) findViewById(R.id.titlsname);
		
		driverView = (TextView) findViewById(R.id.tv_driver);
		driverPriceView = (TextView) findViewById(R.id.driver_price);

		backImage.setOnClickListener(this);
		refreshImg.setOnClickListener(this);
		refreshImage.setOnClickListener(this);
		locationInMap.setOnClickListener(this);
		temp1.setOnClickListener(this);

		initLocationClient();

		intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				organId = extras.getString("organid");
				busnameItems          = extras.getString("busnameItems");
				busno                 = extras.getString("buscarnos");
				carNoS                = extras.getString("buscarno");
				position              = extras.getString("position");
				company				  = extras.getString("company");
				scheduledBusName 	  = extras.getString("scheduledBusName");
				// getString returns null for a missing key, and string concatenation then shows
				// the text "null" in the title.
				titleView.setText(company + scheduledBusName + "路线图");
				
				// The pattern is escaped because a bare | is regex alternation; "A|B|C" gives
				// three entries. Both extras must be present, since split is called on them
				// directly.
				nodenames = busnameItems.split("\\|");
				carNos = busno.split("\\|");
				
                
				// Spinner rows follow the order of nodenames.
				typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, nodenames);

				carSpinner.setAdapter(typeAdapter);
				carSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl(this));
			}
		}

		// Runs even when the intent carried no extras; organId and carNoS then stay "".
		refresh();

	}
	
	/**
	 * Returns Baidu bd09ll coordinates and prefers GPS. After start the client repeats a fix every
	 * 5000 ms; requestLocation asks for one fix at once, and every result goes to
	 * locationListener.
	 */
	private void initLocationClient() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");   // 设置返回值的坐标类型为百度经纬度
        option.setPriority(LocationClientOption.GpsFirst);//打开gps优先
        option.setProdName("CarEasyApp");   // 设置产品线名称
        option.setScanSpan(5000);   // 设置定位请求间隔
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();//显式地请求一次定位。定位结果通过BDLocationListner的onReceiveLocation方法返回
    }
	
	/**
	 * Acts only while the client is started; afterwards locationClient is null.
	 */
	private void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

	/**
	 * When online, hides the no-data text and runs RouteTask with organId, carNoS and the route
	 * URL in that order. When offline, shows the no-data text and a toast instead.
	 */
	final void refresh() {
		isNetworkConnected = NetworkUtils.isNetworkAvailable(this);
		if (isNetworkConnected) {
			noDataView.setVisibility(View.GONE);
			new RouteTask(this).execute(organId, carNoS, AppConstants.ROUTE_URL);
		} else {
			noDataView.setVisibility(View.VISIBLE);
			Toast.makeText(this, getResources().getString(R.string.netexception), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showList(List list) {

		// A new adapter is built on every call and replaces the previous one.
		adapter = new BusStationAdapter(this, list);

		dataList.setAdapter(adapter);
	}
	
	/**
	 * Expects an object whose "result" field holds an object with "formatted_address";
	 * {"result":{"formatted_address":"X"}} gives "X". getString turns the nested object into text,
	 * which is parsed again. Any parse error or missing key prints the stack trace and returns
	 * null.
	 */
	static String parseAddress(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String result = jsonObject.getString("result");
			JSONObject address = new JSONObject(result);
			String add = address.getString("formatted_address");
			return add;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Numbers the stops from 1: "A|B" gives stops "1"→A and "2"→B. A null station or empty names
	 * gives an empty list, and split drops trailing empty parts, so "A|B|" also gives two stops.
	 */
	private List buildStopList(BusStation station) {
        List list = new ArrayList();
        if (station != null) {
            String stopStr = station.getStationNames();
            if (!TextUtils.isEmpty(stopStr)) {
                String[] stops = stopStr.split("\\|");

                for (int i = 0; i < stops.length; i++) {
                    BusStation temp = new BusStation();
                    temp.setStationNo(String.valueOf(i + 1));
                    temp.setStationName(stops[i]);
                    list.add(temp);
                }
            }
        }
        return list;
    }

	@Override
	protected void onDestroy() {
		// Stops location before the activity is torn down.
		stopLocation();
		finish();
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

	/**
	 * Shows both progress bars and restarts location. Needs locationClient to be non-null, which
	 * holds until stopLocation runs.
	 */
	private void reload() {
		locationCount = 0;
		carRefreshProgress.setVisibility(View.VISIBLE);
		refreshProgress.setVisibility(View.VISIBLE);
		locationClient.start();
		refresh();
	}
	
	private void openLocationMap() {
		// Only the phone's own lat/lon and the ids are passed on below; the car coordinates are
		// checked here but not forwarded.
		if (TextUtils.isEmpty(carLongitudenum) || "null".equals(carLongitudenum) || TextUtils.isEmpty(carLatitudenum) || "null".equals(carLatitudenum)) {
			Toast.makeText(this, getResources().getString(R.string.weigetcarlocation), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, BusDetailsLocationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("organid", organId);
		bundle.putString("carNo", carNoS);
		bundle.putString("myLat", lat);
		bundle.putString("myLon", lon);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Both refresh icons share reload; the map icon and the temp1 layout share
		// openLocationMap.
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.refresh:
		case R.id.titlerefresh:
			reload();
			break;
			case R.id.locationinmap:
			case R.id.temp1:
				openLocationMap();
				break;
			default:
			break;
		}
	}
}
