/*
 * Shows the reported position of one car of an order on a Baidu map, with a spinner to switch
 * between the order's car numbers. onCreate reads the extras, binds views, sets a fixed zoom, and
 * requests the first car's location; each later spinner choice repeats the request. A successful
 * reply is parsed twice, first the "model" object and then its nested "position" JSON, and
 * setMapLocation clears the map before adding one marker and its popup. Empty or "null"
 * coordinates leave the map cleared and show a toast.
 */
package com.obvoto.careasy.activity.orderstatus;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarListLocationActivity extends BaseActivity {

	public static String TAG = CarListLocationActivity.class.getName();
	private MapView mapview;
	private BaiduMap map;
	private Marker marker;

	private String[] strs_canos;
	private String str_carnos;
	private String str_orderSn;
	private String str_orderId;

	private Spinner spinner_carnos;
	private ArrayAdapter<String> carnosAdapter;
	private String str_selectCarNos;//当前所在的车牌号
	private List<GeoPoint> list_gp;// 车辆的列表坐标
	private InfoWindow mInfoWindow;
	/**
	 * A single icon descriptor reused for every marker this screen adds.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_location_applycar_icon);
	String  str_location,//当前单个车辆定位位置
			str_direction,//当前车辆方向
	        str_status,//定位状态
	        str_time,//定位时间
	        str_speed,//车速
            carNos;//车牌号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_car_listlocation);
		// Order matters: initIntent fills the car list and order id, initView binds the spinner
		// and map view that initCarNosSpinner and initBDMap use, and initCarNosSpinner sets the
		// selected car that excute needs.
		initIntent();
		initView();
		initTitle();
		initCarNosSpinner();
		initBDMap();
		excute();
	}


	private void initBDMap() {
		map = mapview.getMap();
		// Zoom level 14 is applied once; later position updates only move the centre.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		map.setMapStatus(msu);
	}

	private void initTitle() {
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.action_bar_back_title);
		TextView tv_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_title);
		tv_title.setText(getResources().getString(R.string.clwzxx));
		Button bt_back = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_title_back);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarListLocationActivity.this.finish();
			}
		});

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				str_carnos = data.getString("carNo");
				str_orderSn = data.getString("sn");
				str_orderId = data.getString("applyId");
			}
		}

		if (!TextUtils.isEmpty(str_carnos)) {
			// Several cars arrive as one "|"-separated string, for example "A1|B2" gives two
			// spinner entries, while a value without "|" gives one.
			strs_canos = str_carnos.split("\\|");
		}
	}

	private void initView() {
		mapview = (MapView) findViewById(R.id.mymapCoverLayout);

		spinner_carnos = (Spinner) findViewById(R.id.spcars);	
	}
	
	private void excute(){
		// Without an order id or a selected car no request is sent, so the map stays empty.
		if(!TextUtils.isEmpty(str_orderId)&&!TextUtils.isEmpty(str_selectCarNos)){
			requestLoaction(str_selectCarNos,str_orderId);
		}
	}

	private void initCarNosSpinner() {
		if (strs_canos != null && strs_canos.length > 0) {
			carnosAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, strs_canos);
			// The first car is selected by default so the first request in onCreate has a car
			// number.
			str_selectCarNos = strs_canos[0];
			carnosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_carnos.setAdapter(carnosAdapter);
			spinner_carnos.setSelection(0, true);
			spinner_carnos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Each new selection sends a fresh request, replacing the marker of the
					// previously shown car on success.
					str_selectCarNos = strs_canos[position];
					excute();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		}
	}


	/**
	 * Removes everything added to the map and drops the marker reference, so only one car is shown
	 * at a time.
	 */
	public void clearOverlay() {
		map.clear();
		marker = null;
	}


	private void requestLoaction(final String carno,String id) {
		HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
		// 请求参数Map
		final Map<String, String> reqParmMap = new HashMap<String, String>();
		reqParmMap.put("carno", carno);
		reqParmMap.put("applyid", id);
		commAsyncTask.setShowDialog(0);
		commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

			@Override
			public void postFormComplete(Map<String, Object> resultMap,
					Map<String, String> reqMap) {
				// A non-success result shows the server's "message" text and leaves the map as it
				// was.
				if (!((String) resultMap.get("result")).equals("success")) {// 如果请求失败
					showCustomToast(resultMap.get("message").toString());
				} else {
					String reqResultStr = resultMap.get("model").toString();
					// "position" is a JSON string nested inside "model", so it is parsed a second
					// time. An empty position clears the previous car's marker.
					String positionStr = StringUtils.transJsonToMap(reqResultStr).get("position").toString();
					if(!TextUtils.isEmpty(positionStr)){
						Log.e("gac", "positionStr:" +positionStr);
						Map<String, Object> positionMap = StringUtils.transJsonToMap(positionStr);
						// Latitude and longitude stay strings here; initOverlay rejects empty or
						// "null" values before parsing them.
						String lan = positionMap.get("latitude").toString();
						String log = positionMap.get("longitude").toString();
						str_location = positionMap.get("location").toString();
						str_time = positionMap.get("time").toString();
						str_direction = positionMap.get("direction").toString();
						str_status = positionMap.get("status").toString();
						str_speed = positionMap.get("speed").toString();
						carNos = positionMap.get("carno").toString();
						// Latitude is passed first, and setMapLocation swaps the pair because
						// initOverlay takes longitude first.
						setMapLocation(lan, log,str_location,str_time,carNos);
						Log.e(TAG, "resultMap:" + resultMap);
					}else{
						clearOverlay();
						showCustomToast(getString(R.string.nolocation));
					}
				}
			}
		});
		commAsyncTask.execute(Constant.CAR_SEARCH_LOCATION_URL, reqParmMap);
	}
	
	/**
	 * 设置单个坐标
	 * @param lan
	 * @param log
	 */
	private void setMapLocation(String lan,String log,String location,String date,String carNos){
		// Clearing first means that if the new coordinates are rejected, the old marker is already
		// gone and the map shows nothing.
		clearOverlay();
		initOverlay(log, lan, location, date, carNos);
		
	}
	/**
	 * 初始坐标点
	 * 
	 * @param log
	 * @param lan
	 */
	private void initOverlay(String log, String lan, String location, String date, String carNos) {
		// Both coordinates must be non-empty and not the literal "null"; either check failing
		// shows the no-location toast instead of a marker.
		if(!TextUtils.isEmpty(log)&&!"null".equals(log)){
			if(!TextUtils.isEmpty(lan)&&!"null".equals(lan)){
					// LatLng takes latitude then longitude, so the swapped parameters end up in
					// the right order here.
					LatLng ll = new LatLng(Double.parseDouble(lan),
							Double.parseDouble(log));
					// 构建MarkerOption，用于在地图上添加Marker
					MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
							.zIndex(9).draggable(true);
					
					MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
					map.animateMapStatus(mapstatusUpdate);
					
					
					View view = getLayoutInflater().inflate(R.layout.car_easy_car_single_mappop, null);
					TextView carNoView = (TextView) view.findViewById(R.id.carNo);
					TextView carlocationView = (TextView) view.findViewById(R.id.carlocation);
					TextView cardateView = (TextView) view.findViewById(R.id.cardate);
					
					// Empty values leave the popup layout's own text in place.
					if(!TextUtils.isEmpty(carNos)){
						carNoView.setText(carNos);
						}
					if(!TextUtils.isEmpty(location)){
						carlocationView.setText(location);
						}
					if(!TextUtils.isEmpty(date)){
						cardateView.setText(date);
					}
					//用来构造InfoWindow的Bitmap 
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
					//构建InfoWindow
					mInfoWindow = new InfoWindow(bitmap, ll, -47, null);
					ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
					// The marker is kept so clearOverlay can drop it on the next update.
					marker = (Marker) (map.addOverlay(ooA));
					//显示InfoWindow
					map.showInfoWindow(mInfoWindow);
			}else{
				showCustomToast(getString(R.string.nolocation));
			}
		}else{
			showCustomToast(getString(R.string.nolocation));
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the base class finishes the activity's teardown.
		mapview.onDestroy();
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
