/*
 * Searches a Baidu map for a named bus line within a city and marks the places found. onCreate
 * first makes sure the application-wide BMapManager exists. initViews then reads cityName,
 * latitude, longitude and busname from the intent, centres the map, registers MapViewListener and
 * creates an MKSearch bound to SearchListener. With both city and name present, onCreate starts a
 * POI search, and SearchListener draws every hit on one overlay and animates to the first. The
 * shared manager is stopped in onPause and started again in onResume.
 */
package com.obvoto.careasy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.MapKeyListener;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

public class BusLineActivity extends Activity {
	private Intent intent;
	private Bundle extras;
	MapView mapView;
	private TextView titleView;
	private ImageView backButton;
	MKSearch search = null;
	MapController mapController = null;
	String cityName = "";
	private String busName = "";
	private CarEasyApplication app;
	private MKMapViewListener mapViewListener = null;
	private  String latitude = "";
	private  String longitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initViews, which needs app and app.bMapManager to register the map
		// listener and create the search.
		initBMapManager();
		setContentView(R.layout.activity_busline);
		AppManager.getInstance().addActivity(this);
		ActivityRegistry.getInstance().addActivity(this);

		initViews();

		// Skipped when either extra is missing or empty. search is created only in initViews, and
		// only when the map manager exists.
		if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(busName)) {
			search.poiSearchInCity(cityName, busName);
		}
	}
	
	private void readIntentExtras() {
		intent = getIntent();
		if (null != intent) {
			extras = intent.getExtras();
			if (null != extras) {
				// A missing key leaves null here, which replaces the "" defaults.
				cityName = extras.getString("cityName");
				latitude = extras.getString("latitude");
				longitude = extras.getString("longitude");
				busName = extras.getString("busname");
			}
		}
	}

	private void initViews() {
		readIntentExtras();
		System.out.println("myLan: "+latitude+" myLon: "+longitude);
		mapView = (MapView) findViewById(R.id.mymapCoverLayout);
		titleView = (TextView) findViewById(R.id.titlsname);
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		titleView.setText(busName);
		backButton.setOnClickListener(new BackClickListener(this));
		// 更新地图
		mapController = mapView.getController(); // 得到mapView的控制权,可以用它控制和驱动平移和缩放
		mapController.enableClick(true);
		mapController.setZoom(14); // 设置地图zoom级别
		
		// Requires both coordinate extras as decimal degrees; "31.23" becomes 31230000
		// microdegrees. parseDouble throws on null or empty text.
		GeoPoint p = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6),
		        	(int) (Double.parseDouble(longitude) * 1E6));
		mapController.setCenter(p);
		
		mapViewListener = new MapViewListener(this);

		// Without the map manager, neither the listener nor the search is set up.
		if (null != mapView && null != app && null != app.bMapManager) {
			mapView.regMapViewListener(app.bMapManager, mapViewListener);
			// 搜索
			search = new MKSearch();
			search.init(app.bMapManager, new SearchListener(this));
		}
	}

	private void initBMapManager() {
		app = (CarEasyApplication) getApplication();
		// Created once and kept on the Application object, so later screens reuse the same
		// manager.
		if (null == app.bMapManager) {
			app.bMapManager = new BMapManager(getApplicationContext());
			app.bMapManager.init(new MapKeyListener());
		}
	}

	@Override
	protected void onDestroy() {
		if (null != mapView) {
			mapView.destroy();
			mapView = null;
		}
		if (null != search) {
			search.destory();
			search = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map state is saved with the activity state, so a recreated activity gets it back in
		// onRestoreInstanceState.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		// Paired with start in onResume, so leaving this screen stops the shared manager.
		if (app.bMapManager != null) {
			app.bMapManager.stop();
		}
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		if (app.bMapManager != null) {
			app.bMapManager.start();
		}
		super.onResume();
		StatService.onResume(this);
	}

	/** 返回: 关闭本页 */
	static class BackClickListener implements android.view.View.OnClickListener {
		private final BusLineActivity activity;

		BackClickListener(BusLineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(android.view.View v) {
			activity.finish();
		}
	}

	/** 地图移动后刷新; 点到地图上的点时显示其名称 */
	static class MapViewListener implements MKMapViewListener {
		private final BusLineActivity activity;

		MapViewListener(BusLineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onMapMoveFinish() {
			// Redraws after every pan so the overlays match the new view.
			activity.mapView.refresh();
		}

		@Override
		public void onClickMapPoi(com.baidu.mapapi.map.MapPoi poi) {
			if (poi != null) {
				android.widget.Toast.makeText(activity, poi.getName(), android.widget.Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 在城市内搜索班车名称: 找到的地点标在地图上, 并移到第一个; 没找到时提示 */
	static class SearchListener implements com.baidu.mapapi.search.MKSearchListener {
		private final BusLineActivity activity;

		SearchListener(BusLineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGetPoiResult(com.baidu.mapapi.search.MKPoiResult result, int type, int error) {
			// An error code, a null result or an empty hit list all end with the nobus message.
			// The empty check also protects get(0) below.
			if (error != 0 || result == null || result.getAllPoi().isEmpty()) {
				android.widget.Toast.makeText(activity, R.string.nobus, android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			com.baidu.mapapi.map.ItemizedOverlay<com.baidu.mapapi.map.OverlayItem> overlay =
					new com.baidu.mapapi.map.ItemizedOverlay<com.baidu.mapapi.map.OverlayItem>(
							activity.getResources().getDrawable(R.drawable.car_easy_buslocation), activity.mapView);
			for (com.baidu.mapapi.search.MKPoiInfo poi : result.getAllPoi()) {
				// Each hit's name becomes the item title and its address the snippet.
				overlay.addItem(new com.baidu.mapapi.map.OverlayItem(poi.pt, poi.name, poi.address));
			}
			// Clearing first replaces markers from any earlier search.
			activity.mapView.getOverlays().clear();
			activity.mapView.getOverlays().add(overlay);
			activity.mapController.animateTo(result.getAllPoi().get(0).pt);
			activity.mapView.refresh();
		}
	}
}
