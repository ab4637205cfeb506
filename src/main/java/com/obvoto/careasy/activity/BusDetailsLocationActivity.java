/*
 * Shows where the buses for one organization and car number are, as markers on a Baidu map.
 * onCreate starts a periodic Baidu location client and reads organid, carNo and the caller's own
 * myLat/myLon from the intent. It then sets up the map and title buttons, and either launches
 * LoadBusLocationTask or shows the offline tip; the refresh button repeats that last step.
 * showBusLocations replaces every overlay with a single BusOverlay, gives the my-location icon to
 * the entry whose coordinates equal the caller's, and pans to the first entry. onDestroy stops the
 * location client before it destroys the map.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.AppConstants;
import com.obvoto.careasy.model.BusLocation;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BusDetailsLocationActivity extends Activity implements
		OnClickListener {
	private Intent intent;
	private Bundle extras;
	private String organId;
	private String carNo;
	private ImageView btnBack;
	private ImageView btnRefresh;
	TextView tipView;
	private boolean netAvailable;
	String myLat;
	String myLon;
	private MapView mapView;
	private MapController mapController = null;
	private Drawable markerIcon = null;
	private Drawable myLocationMarker;
	private Drawable busMarker;
	// 覆盖物
	private BusOverlay busOverlay;
	List items = new ArrayList();
	String extraName;
	String extraValue;
	String extraText;
	double latitude = 0;
	double longitude = 0;
	// 定位相关
	private LocationClient locationClient = null;
	/**
	 * Created together with the activity. startLocation registers it, and stopLocation unregisters
	 * and nulls it, so it is not reused after the client stops.
	 */
	private BDLocationListener locationListener = new BusLocationListener2(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_easy_busdetails_location);

		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);

		// Order matters. readIntentExtras must run before initViews, which centres the map on
		// myLat/myLon. initViews must run before refreshData, which reads tipView.
		startLocation();
		readIntentExtras();
		initViews();
		refreshData();

	}

	private void initViews() {
		// This is only a first reading; refreshData checks the network again on every call.
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		btnBack = (ImageView) findViewById(R.id.btn_title_back);
		btnRefresh = (ImageView) findViewById(R.id.titlerefresh);
		mapView = (MapView) findViewById(R.id.busCoverLayout);
		tipView = (TextView) findViewById(R.id.textViewshow);
		markerIcon = getResources().getDrawable(R.drawable.icon_markf);
		myLocationMarker = (Drawable) getResources().getDrawable(
				R.drawable.car_easy_my_location);
		busMarker = (Drawable) getResources().getDrawable(
				R.drawable.car_easy_buslocation);
		// 更新地图
		mapController = mapView.getController(); // 得到mapView的控制权,可以用它控制和驱动平移和缩放
		mapController.enableClick(true);
		mapController.setZoom(15); // 设置地图zoom级别

		// The map is centred only when both extras are non-empty, and a non-numeric value makes
		// parseDouble throw. Degrees become integer microdegrees: "39.915" gives 39915000, and the
		// cast drops any fraction of a microdegree.
		if (!TextUtils.isEmpty(myLat) && !TextUtils.isEmpty(myLon)) {
			GeoPoint p = new GeoPoint((int) (Double.parseDouble(myLat) * 1E6),
					(int) (Double.parseDouble(myLon) * 1E6));
			mapController.setCenter(p);
		}

		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	private void readIntentExtras() {
		intent = getIntent();
		if (null != intent) {
			extras = intent.getExtras();
			if (null != extras) {
				organId = extras.getString("organid");
				carNo = extras.getString("carNo");
				myLat = extras.getString("myLat");
				myLon = extras.getString("myLon");
			}
		}
	}

	private void startLocation() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp");
		// Asks for a new fix every 5000 ms (five seconds) while the client runs; requestLocation
		// is also called once right after start.
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		// 注册监听函数
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		// 请求位置
		locationClient.requestLocation();
	}

	private void stopLocation() {
		// Does nothing unless the client exists and is running. Because the client is nulled at
		// the end, a second call does nothing.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
			locationClient.stop();
			locationClient = null;
		}
	}

	private void refreshData() {
		// Rechecked on each call, so pressing refresh after the connection returns starts a load.
		netAvailable = NetworkUtils.isNetworkAvailable(this);
		if (netAvailable) {
			requestBusLocations();
		} else {
			tipView.setVisibility(View.VISIBLE);
			Toast.makeText(this,
					getResources().getString(R.string.netexception),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void requestBusLocations() {
		// The arguments go in the order organId, carNo, then the endpoint URL.
		new LoadBusLocationTask(this).execute(organId, carNo, AppConstants.BUS_LOCATION_URL);
	}

	final void showBusLocations(List busLocations) {

		// Returns without drawing if initViews has not yet loaded the markers and the map view.
		if (null == myLocationMarker || null == busMarker || null == mapView
				|| null == markerIcon) {
			return;
		}

		busOverlay = new BusOverlay(this, busMarker, mapView);
		// Clearing first means each call replaces the previous markers instead of stacking them.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(busOverlay);
		for (int i = 0; i < busLocations.size(); i++) {
			String lat = ((BusLocation) busLocations.get(i)).getLatitude();
			String lon = ((BusLocation) busLocations.get(i)).getLongitude();
			// Missing coordinates arrive as the literal text "null" and are skipped. i still
			// advances, so titles such as "item2" keep the list position.
			if (lat.equals("null") || lon.equals("null")) {
				continue;
			}
			// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			GeoPoint busPoint = new GeoPoint(
					(int) (Double.parseDouble(lat.trim()) * 1E6),
					(int) (Double.parseDouble(lon.trim()) * 1E6));
			// 构造OverlayItem的三个参数依次为：item的位置信息，item的标题 ，item的内容
			OverlayItem item = new OverlayItem(busPoint, "item" + i, "item" + i);

			// Uses plain string equality against the untrimmed extras: "39.9" and "39.90" do not
			// match, so that entry keeps the bus icon.
			if (lat.equals(myLat) && lon.equals(myLon)) {
				item.setMarker(myLocationMarker);
			}

			// 添加Item
			busOverlay.addItem(item);
		}

		// 刷新
		mapView.refresh();

		// The map pans to the first entry of the list as returned, when that entry has coordinates.
		if (busLocations.size() != 0
				&& !((BusLocation) busLocations.get(0)).getLatitude().equals("null")
				&& !((BusLocation) busLocations.get(0)).getLongitude().equals("null")) {
			mapView.getController().animateTo(
					new GeoPoint((int) (Double.parseDouble((((BusLocation) busLocations
							.get(0)).getLatitude())) * 1E6),
					(int) (Double.parseDouble((((BusLocation) busLocations.get(0))
							.getLongitude())) * 1E6)));
		}

	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed; stopLocation checks for a running
		// client itself.
		stopLocation();
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view is paused before the activity here, and resumed before it in onResume.
		mapView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.titlerefresh:
			refreshData();
			break;
		}
	}
}
