/*
 * Shows a live map of vehicles on a chosen route, lets the user search for one vehicle and open
 * its details, and marks the user's own position. Route names are fetched over HTTP at start-up.
 * Picking a route, or getting none back, calls startTracking, which binds ActualTimeService. The
 * service's listener hands JSON text to dataHandler, which parses it into the shared beans list
 * and draws it with showMarkers or showMarker depending on searchMode. A LocationClient separately
 * keeps one own-position marker with z-index -1, and onMarkerClick uses z-index to tell it apart
 * from vehicle markers, whose z-index is an index into beans.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.ActualTimeBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.service.ActualTimeService;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.CoordinateUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.view.DropDownPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时定位
 */
public class ActualTimeActivity extends BaseActivity
		implements ServiceConnection, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener {

	/**
	 * routeLayout is the tappable area that opens the route drop-down once routes have loaded;
	 * routeView shows the chosen route name or the no-route text.
	 */
	private RelativeLayout routeLayout;
	private TextView routeView;

	private MapView mapView;
	private BaiduMap baiduMap;

	/**
	 * myCarIcon and shishiLocationIcon are loaded once in initMap, while carIcon is replaced by
	 * createMarkerIcon for every vehicle marker drawn, so it only holds the most recent one.
	 */
	private BitmapDescriptor myCarIcon, carIcon, shishiLocationIcon;

	private EditText searchEditText;
	private String searchKey;
	/**
	 * When true, the map shows only the vehicle matching searchKey; dataHandler and onMarkerClick
	 * both branch on this flag.
	 */
	private boolean searchMode = false;

	private TextView mileageView;//里程
	private TextView expectedTimeView;//预计时间

	/**
	 * These are static, so they are shared by every instance of this activity; the location
	 * listener replaces the marker on each update and onDestroy drops the reference.
	 */
	private static OverlayOptions myLocationOptions;
	private static Marker myLocationMarker;

	/**
	 * markers holds the vehicle markers currently on the map; beans holds the last list parsed
	 * from the service and is replaced as a whole on each update.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	private List<ActualTimeBean> beans = new ArrayList<ActualTimeBean>();

	private boolean matched = false;//判断搜索内容是否在获取的数据中匹配

	/**
	 * Holds the marker that showMarker added for a search hit.
	 */
	private Marker selectedMarker;

	private Dialog loadingDialog;
	private LatLng currentLatLng;
	/**
	 * Mirrors the return value of bindService and is checked before each unbindService call,
	 * because unbinding a connection that is not bound throws IllegalArgumentException.
	 */
	private boolean serviceBound = false;
	/**
	 * String forms of the last accepted location, sent with mileage requests and used for reverse
	 * geocoding; both stay null until the first usable location arrives.
	 */
	private String currentLat, currentLng;
	private String locationText;
	private Button backButton;
	private TextView titleView;
	private boolean hasNetwork;
	private String latitudeText, longitudeText;
	/**
	 * One flag shared by every info window that buildInfoView creates, so a newly built window
	 * starts in the state the previous one was left in.
	 */
	private boolean detailExpanded = false;
	/**
	 * Filled from preferences by initPrefs.
	 */
	private String organNo = "";
	/**
	 * Set only when the user picks a route from the popup; the search button refuses to search
	 * until then.
	 */
	private boolean routeSelected = false;
	private String selectedRoute = "";
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: initViews must run before initMap, which uses mapView, and before
		// loadRoutes, whose callback uses routeView and routeLayout; initPrefs must run before a
		// route can be picked, because the select handler writes prefs; and initMap must run
		// before initLocation, because location updates add markers to baiduMap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_easy_actual_time);
		initActionBar();
		initViews();
		initPrefs();
		initMap();
		loadRoutes();
		initLocation();
		showTanbiCount();
		initSearch();
	}

	/**
	 * 初始化所有控件view
	 */
	private void initViews() {
		routeLayout = (RelativeLayout) findViewById(R.id.shishi_route_layout);
		routeView = (TextView) findViewById(R.id.shishi_route);
		mapView = (MapView) findViewById(R.id.mymapCoverLayout);
		ImageButton messageButton = (ImageButton) findViewById(R.id.message_button);
		// Passes the current selectedRoute, which is an empty string if no route was picked, and
		// uses request code 1, which onActivityResult checks.
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("route", selectedRoute);
				intent.setClass(ActualTimeActivity.this, ActualTimeMessageActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	//初始化SharedPreferences
	private void initPrefs() {
		prefs = DialogUtils.getPreferences(ActualTimeActivity.this, "user_info_car");
		organNo = prefs.getString("organno", "");
	}

	//从信息页返回时提示
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with a non-null result Intent shows the toast; returning without
		// setResult delivers null data, so nothing is shown.
		if (requestCode == 1 && data != null) {
			showToast("从信息页返回");
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		ActionBar bar = this.getActionBar();
		// Setting only DISPLAY_SHOW_CUSTOM turns off the default title and home display, so only
		// the custom back-and-title layout appears.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.action_bar_back_title);
		View view = bar.getCustomView();
		backButton = (Button) view.findViewById(R.id.btn_title_back);
		titleView = (TextView) view.findViewById(R.id.actionbar_title);
		titleView.setText(R.string.actual_time);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//查询组织下的路线
	private void loadRoutes() {
		Map<String, String> params = new HashMap<String, String>();
		//organno 固定为 000
		params.put("organno", "000");
		HttpRequestTask task = new HttpRequestTask(this, null);
		task.setRequestType(2);
		task.setDialogType(0);
		Log.e("gac", "Request Message");
		task.setResultCallback(new HttpRequestTask.ResultCallback() {
			@Override
			public void onResult(Map<String, Object> map, Map<String, String> header) {
				// If parsing fails this list stays empty and the no-route branch below runs, so a
				// failed request acts like a route list with no entries: tracking starts and the
				// no-route label is shown.
				List<String> routes = new ArrayList<String>();
				try {
					// Expects "model" to hold text such as {"list":["A","B"]}; if the key is
					// missing, the NullPointerException is caught by the generic catch below.
					String result = map.get("model").toString();
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						routes.add(array.getString(i));
					}
				} catch (JSONException e) {
					showToast(R.string.progresserror);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When routes exist, tracking does not start until the user picks one from the
				// popup.
				if (routes.size() > 0) {//有线路
					final OptionListAdapter adapter = new OptionListAdapter(ActualTimeActivity.this, routes);
					adapter.setData(routes, 0);
					final DropDownPopup popup = new DropDownPopup(ActualTimeActivity.this);
					popup.setAdapter(adapter);
					popup.setOnSelectListener(new OptionListAdapter.OptionSelectListener() {
						@Override
						public void onSelect(int location) {
							// location is the index of the tapped entry in routes.
							if (location >= 0 && location <= routes.size()) {
								routeSelected = true;
								selectedRoute = routes.get(location);
								routeView.setText(selectedRoute);
								// Stores the chosen route under "route_shishi"; commit writes
								// synchronously before the service is rebound.
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("route_shishi", selectedRoute);
								editor.commit();
								//切换的时候如果正在定位，那么对服务进行解绑定
								if (serviceBound) {
									unbindService(ActualTimeActivity.this);
									serviceBound = false;
									stopService(new Intent(ActualTimeActivity.this, ActualTimeService.class));
								}
								// startTracking shows a loading dialog and binds the service
								// again; the dialog is dismissed only when the service delivers
								// non-empty data.
								startTracking();
							}
						}
					});
					routeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup width is set each time it is shown, because routeLayout
							// only has a real width after layout.
							popup.setWidth(routeLayout.getWidth());
							popup.showAsDropDown(routeLayout);
						}
					});
				} else {//无线路
					// Same teardown as a route change, so a bound service from an earlier load is
					// released before tracking starts without a route.
					if (serviceBound) {
						unbindService(ActualTimeActivity.this);
						serviceBound = false;
						stopService(new Intent(ActualTimeActivity.this, ActualTimeService.class));
					}
					startTracking();
					//线路数量为零显示无线路
					System.out.println("路线数量为：" + routes.size());
					routeView.setText(getResources().getString(R.string.route_null));
				}
			}
		});
		task.execute(ApiConstants.ROUTE_LIST_URL, params);
	}

	//初始化地图情况
	private void initMap() {
		mapView.showZoomControls(true);
		mapView.showScaleControl(false);
		baiduMap = mapView.getMap();
		// Clears any overlays, then sets an initial zoom of 15.
		baiduMap.clear();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
		//普通车辆图标
		carIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_task_driver);
		//我的车辆图标
		myCarIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_task_mycar);
		//当前位置图标
		shishiLocationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_shishi_location);
		// The activity itself handles marker and map taps through the listener interfaces it
		// implements.
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(this);
	}

	/**
	 * 初始化搜索框
	 */
	private void initSearch() {
		searchEditText = (EditText) findViewById(R.id.search_bianhao);
		// Clearing the box goes straight back to showing all vehicles, without pressing search.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				//判断edittext内容是否为空，为空的话显示所有车辆的位置
				if (TextUtils.isEmpty(s.toString()) && beans != null) {
					searchMode = false;
					showMarkers(beans);
				}
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) searchEditText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					searchKey = searchEditText.getText().toString();
					// Matching is exact equality on nickname or plate number, and the first match
					// wins; for example, the key "A1" matches a vehicle nicknamed "A1" but not
					// "A12".
					if (!"".equals(searchKey)) {
						matched = false;
						for (ActualTimeBean bean : beans) {
							if (bean.getNickname().equals(searchKey) || bean.getCarno().equals(searchKey)) {//车牌号或车编号
								searchMode = true;
								matched = true;
								showMarker(bean);
								break;
							}
						}
						//当没有匹配到的时候提示没有编号 并清除地图上的显示
						if (!matched) {
							showToast(R.string.route_no_bianhao);
							// clear removes every overlay, including the own-position marker, and
							// searchMode keeps its previous value.
							baiduMap.clear();
						}
					} else {
						searchMode = false;
						if (beans != null) {
							showMarkers(beans);
						}
					}
					// Both branches return false, so the editor action is not reported as
					// consumed.
					return false;
				}
				return false;
			}
		});
		ImageButton searchButton = (ImageButton) findViewById(R.id.search_bianhao_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the button checks routeSelected; the keyboard search action above searches
				// whether or not a route was picked.
				if (routeSelected) {
					searchKey = searchEditText.getText().toString();
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) searchEditText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (!"".equals(searchKey)) {
						matched = false;
						if (beans != null) {
							for (ActualTimeBean bean : beans) {
								if (bean.getNickname().equals(searchKey) || bean.getCarno().equals(searchKey)) {
									searchMode = true;
									matched = true;
									showMarker(bean);
									break;
								}
							}
						}
						if (!matched) {
							//当没有匹配到的时候提示没有编号 并清除地图上的显示
							showToast(R.string.route_no_bianhao);
							baiduMap.clear();
						}
					} else {
						searchMode = false;
						if (beans != null) {
							showMarkers(beans);
						}
					}
				} else {
					showToast(R.string.choosed_route_first);
				}
			}
		});
	}

// Location Manager ==============================================

	private LocationClient locationClient = null;
	/**
	 * locateCount counts accepted location updates and is used to centre the map only on the first
	 * one.
	 */
	private LocationReceiver locationListener = new LocationReceiver();
	private double currentLatitude = 0.0, currentLongitude = 0.0;
	private int locateCount = 0;

	/**
	 * 初始化地图定位
	 */
	private void initLocation() {
		// Requests GPS-first positioning in bd09ll coordinates, the coordinate type the map uses,
		// with an update every 5000 ms; requestLocation asks for a reading right away instead of
		// waiting for the first interval.
		locationClient = new LocationClient(this);
		LocationClientOption clientOption = new LocationClientOption();
		clientOption.setOpenGps(true);
		clientOption.setCoorType("bd09ll");
		clientOption.setPriority(LocationClientOption.GpsFirst);
		clientOption.setProdName("CarEasyApp");
		clientOption.setScanSpan(5000);
		locationClient.setLocOption(clientOption);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 根据是否是我的车辆，创建不同的地图覆盖物
	 *
	 * @param nickName
	 * @param isYourCar
	 */
	private void createMarkerIcon(String nickName, String isYourCar) {
		//缓存加载自定义Marker图标
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflates the marker layout with no parent, puts the nickname on it and renders it to a
		// bitmap; the result is stored in the carIcon field, which callers read straight after
		// this call.
		View view = inflater.inflate(R.layout.car_easy_map_marker, null);
		TextView carNo = (TextView) view.findViewById(R.id.map_marker_bianhao);
		carNo.setText(nickName);
		ImageView imageView = (ImageView) view.findViewById(R.id.car_style);
		// An empty value or "1" picks the my-car image, and any other value, such as "0", picks
		// the driver image.
		if (TextUtils.isEmpty(isYourCar) || "1".equals(isYourCar)) {
			imageView.setBackgroundResource(R.mipmap.car_easy_my_task_mycar);
		} else {
			imageView.setBackgroundResource(R.mipmap.car_easy_my_task_driver);
		}
		// viewToBitmap returns the view's drawing cache bitmap.
		Bitmap bitmap = viewToBitmap(view);
		carIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
		bitmap.recycle();
		System.gc();
	}

	/**
	 * 当没有搜索过车辆编号的时候显示所有车辆的位置
	 *
	 * @param actualTimeBeans
	 */
	private void showMarkers(List<ActualTimeBean> actualTimeBeans) {
		// Clears the whole map, including the own-position marker, and the old vehicle markers,
		// then adds one marker for each bean that has usable coordinates.
		List<LatLng> latLngs = new ArrayList<LatLng>();
		baiduMap.clear();
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		String latitude, longitude, isYourCar;
		for (int j = 0; j < actualTimeBeans.size(); j++) {
			//获取每一个车辆的经纬度和是否为我的车辆
			latitude = actualTimeBeans.get(j).getLatitude();
			longitude = actualTimeBeans.get(j).getLongitude();
			isYourCar = actualTimeBeans.get(j).getIsyourcar();
			//如果经纬度为空，那么不显示图标
			if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) ||
					"null".equals(latitude) || "null".equals(longitude)) {
				// One toast is shown for each vehicle that has no position.
				showToast(String.format(getString(R.string.nocarlocation), actualTimeBeans.get(j).getCarno()));
			} else {
				// latLngs only collects located vehicles, so its last element always belongs to
				// the bean currently being handled.
				latLngs.add(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
				createMarkerIcon(actualTimeBeans.get(j).getNickname(), isYourCar);
				if (null == carIcon) {
					continue;
				}
				MarkerOptions overlayOptions = new MarkerOptions().position(latLngs.get(latLngs.size() - 1))
						.icon(carIcon).zIndex(9).draggable(true);
				// A status equal to the jingzhi string gets no animation; any other status grows
				// in.
				if (getString(R.string.jingzhi).equals(actualTimeBeans.get(j).getStatus())) {
					overlayOptions.animateType(MarkerOptions.MarkerAnimateType.none);
				} else {
					overlayOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
				}
				Marker otherMarker = (Marker) (baiduMap.addOverlay(overlayOptions));
				// The z-index is j, the index in the bean list, not in markers; onMarkerClick
				// reads it back as an index into beans. For example, if bean 0 has no coordinates,
				// bean 1's marker still gets z-index 1 and maps back to beans.get(1).
				otherMarker.setZIndex(j);
				markers.add(otherMarker);
				otherMarker.setPosition(latLngs.get(latLngs.size() - 1));
			}
		}
	}

	/**
	 * 根据条件显示单个位置的车辆
	 *
	 * @param bean
	 */
	private void showMarker(ActualTimeBean bean) {
		//清空地图覆盖物
		baiduMap.clear();
		// Clears the map, draws only this bean and moves the camera to it.
		String latitude = bean.getLatitude();
		String longitude = bean.getLongitude();
		String isYourCar = bean.getIsyourcar();
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) &&
				!"null".equals(latitude) && !"null".equals(longitude)) {
			LatLng latlng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			createMarkerIcon(bean.getNickname(), isYourCar);
			if (null == carIcon) {
				return;
			}
			MarkerOptions overlayOptions = new MarkerOptions().position(latlng)
					.icon(carIcon).zIndex(9).draggable(true);
			if (getString(R.string.jingzhi).equals(bean.getStatus())) {
				overlayOptions.animateType(MarkerOptions.MarkerAnimateType.none);
			} else {
				overlayOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
			}
			selectedMarker = (Marker) (baiduMap.addOverlay(overlayOptions));
			MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLng(latlng);
			baiduMap.animateMapStatus(msUpdate);
			// Z-index 0 rather than -1, so onMarkerClick treats it as a vehicle; in search mode
			// the click handler finds the bean through searchKey, not through this z-index.
			selectedMarker.setZIndex(0);
			// markers is replaced with this single marker so that the contains check in
			// onMarkerClick passes for it.
			markers.clear();
			markers.add(selectedMarker);
			markers.get(0).setPosition(latlng);
		} else {
			showToast(String.format(getString(R.string.nocarlocation), bean.getCarno()));
		}
	}

	/**
	 * 将view转换为bitmap
	 *
	 * @param view
	 * @return
	 */
	private Bitmap viewToBitmap(View view) {
		// UNSPECIFIED specs let the view measure to its natural size; layout then gives it those
		// bounds so the drawing cache has a non-zero size.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * 关闭地图定位功能
	 */
	private void stopLocation() {
		// Acts only while the client is started; the listener field is set to null, so a restart
		// would need a new listener.
		if (null != locationClient) {
			if (locationClient.isStarted()) {
				locationClient.unRegisterLocationListener(locationListener);
				locationListener = null;
				locationClient.stop();
				locationClient = null;
			}
		}
	}

	/**
	 * 开始定位请求服务
	 */
	private void startTracking() {
		// Without a network only a toast is shown and no service is bound.
		hasNetwork = NetworkUtils.isNetworkAvailable(this);
		if (hasNetwork) {
			loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loadnowing));
			loadingDialog.show();
			Intent inten = new Intent(this, ActualTimeService.class);
			// BIND_AUTO_CREATE creates the service if it is not already running; serviceBound
			// records whether the bind was accepted.
			serviceBound = bindService(inten, this, Context.BIND_AUTO_CREATE);
		} else {
			showToast(R.string.netexception);
		}
	}

	/**
	 * 点击车辆覆盖物弹出车辆信息的infowindow
	 *
	 * @param marker
	 * @return
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Z-index -1 marks the own-position marker; every other value is treated as a vehicle
		// marker.
		int zIndex = marker.getZIndex();
		if (-1 != zIndex) {//非自己的定位，车辆的信息的infowindow
			// A tapped marker that is not in markers shows nothing, but the tap is still consumed
			// because the method returns true.
			if (null != markers && markers.size() != 0 && markers.contains(marker)) {
				//获取marker的position来显示infowindow
				LatLng latLng = marker.getPosition();
				InfoWindow mInfoWindow = null;
				if (searchMode) {
					//判断点击了搜索结果中的第几个坐标
					for (int i = 0; i < beans.size(); i++) {
						if (beans.get(i).getNickname().equals(searchKey) || beans.get(i).getCarno().equals(searchKey)) {
							selectedIndex = i;
							break;
						}
					}
					for (ActualTimeBean bean : beans) {
						if (bean.getNickname().equals(searchKey)) {
						}
					}
					//显示的时候显示该车的实时信息
					mInfoWindow = new InfoWindow(buildInfoView(beans.get(selectedIndex)), latLng, -47);
				} else {
					//点击其他坐标infowindow根据下标变动
					mInfoWindow = new InfoWindow(buildInfoView(beans.get(zIndex)), latLng, -47);
				}
				//显示InfoWindow
				baiduMap.showInfoWindow(mInfoWindow);
			}
		} else {//自己当前的定位
			//创建自己定位点击后出现的infowindow
			final View infoView = getLayoutInflater().inflate(R.layout.car_easy_my_location, null);
			final TextView mylocationtextView = (TextView) infoView.findViewById(R.id.mycarlocation);
			final TextView mylocationdate = (TextView) infoView.findViewById(R.id.mycardate);
			final ProgressBar progressBar = (ProgressBar) infoView.findViewById(R.id.firstBar3);
			//显示自己定位的InfoWindow,异步加载根据经纬度请求对应的信息
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					//根据经纬度获取地址
					LatLng latLng = CoordinateUtils.toLatLng(params[0], params[1]);
					// Converts the two coordinate strings to a LatLng and resolves an address text
					// for it.
					return CoordinateUtils.getAddress(latLng);
				}

				@Override
				protected void onPostExecute(String o) {
					showAddress(o);
				}

				// Called from onPostExecute on the UI thread; the filled layout is turned into a
				// descriptor and shown at the marker with a vertical offset of -47.
				protected void showAddress(String string) {
					progressBar.setVisibility(View.GONE);
					locationText = string;
					mylocationtextView.setText(locationText);
					// The time shown is the device time when the address arrives, not the time of
					// the location reading.
					String time = DateUtils.getCurrentTime("yyyy-MM-dd HH:mm");
					mylocationdate.setText(time);
					LatLng ll = marker.getPosition();
					BitmapDescriptor bd = BitmapDescriptorFactory.fromView(infoView);
					InfoWindow mInfoWindow = new InfoWindow(bd, ll, -47, null);
					//显示InfoWindow
					baiduMap.showInfoWindow(mInfoWindow);
				}

				@Override
				protected void onPreExecute() {
					// The progress bar is visible until showAddress hides it.
					progressBar.setVisibility(View.VISIBLE);
				}
			}.execute(currentLat, currentLng);
		}
		// Returning true consumes the tap.
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping empty map hides any open info window.
		baiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		// Returning false leaves POI taps unconsumed.
		return false;
	}

	/**
	 * 根据bean构建infoview
	 *
	 * @param bean
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View buildInfoView(final ActualTimeBean bean) {
		//加载自定义信息窗口布局
		LayoutInflater inflater = LayoutInflater.from(this);
		// Fills a new info view from the bean; it also points the mileageView and expectedTimeView
		// fields at this view's text views before loadMileage fills them asynchronously.
		View view = inflater.inflate(R.layout.car_easy_actual_time_marker, null);

		final TextView bianhao = (TextView) view.findViewById(R.id.bianhai);
		bianhao.setText(bean.getNickname());//编号
		final TextView driverTV = (TextView) view.findViewById(R.id.driver);//司机
		driverTV.setText(bean.getDrivername());
		final TextView carnoTV = (TextView) view.findViewById(R.id.carnos);//车牌号
		carnoTV.setText(bean.getCarno());
		final TextView carTypeTV = (TextView) view.findViewById(R.id.car_type);//车型
		carTypeTV.setText(bean.getCartype());
		final ImageView driverImageView = (ImageView) view.findViewById(R.id.driver_phone);
		//点击拨打司机电话
		driverImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.callPhone(0, bean.getDriverphone(), ActualTimeActivity.this);
			}
		});

		final TextView locationTV = (TextView) view.findViewById(R.id.carlocation);//位置
		locationTV.setText(bean.getLocation());
		final TextView cardataTV = (TextView) view.findViewById(R.id.cardate);//时间
		cardataTV.setText(bean.getTime());

		// This field is overwritten each time a window is built, so a mileage response writes into
		// the most recently built window.
		mileageView = (TextView) view.findViewById(R.id.licheng);//里程
		final TextView startUseTimeTV = (TextView) view.findViewById(R.id.startusetime);//用车时间
		String startusetime = bean.getStartusetime();
		startUseTimeTV.setText(startusetime);
		final ImageView chatView = (ImageView) view.findViewById(R.id.shishi_chat);
		//当有群组Id的时候显示聊天室图标
		String groupIds = bean.getGroupIds();
		// The chat icon appears only when groupIds is non-empty and not the text "null".
		if (!TextUtils.isEmpty(groupIds) && !"null".equals(groupIds)) {
			chatView.setVisibility(View.VISIBLE);
			chatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActualTimeActivity.this, ChatMessageShishiActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", groupIds);
					bundle.putString("titlename", getString(R.string.chat_room));
					bundle.putString("applyCarid", bean.getApplyCarid());
					bundle.putInt("chatType", 2);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} else {
			chatView.setVisibility(View.GONE);
		}
		expectedTimeView = (TextView) view.findViewById(R.id.yujiyongshi);//预计时间
		// Must run after expectedTimeView is assigned, because the mileage callback writes into
		// both fields.
		loadMileage(bean.getCarno());

		final TextView upPlaceTV = (TextView) view.findViewById(R.id.upplace);//上车地点
		upPlaceTV.setText(bean.getUpplace());
		final TextView downPlaceTV = (TextView) view.findViewById(R.id.downplace);//下车地点
		downPlaceTV.setText(bean.getDownplace());
		final TextView reasonTV = (TextView) view.findViewById(R.id.car_use_reason);//用车事由
		reasonTV.setText(bean.getReason());

		final View mindLine = view.findViewById(R.id.mind_line);
		final RelativeLayout serviceEvaluationRL = (RelativeLayout) view.findViewById(R.id.fuwupingjia);
		//如果调度id为空，隐藏服务评价数据
		if (bean.getApplyCarid() != null && !"".equals(bean.getApplyCarid())) {
			serviceEvaluationRL.setVisibility(View.VISIBLE);
			mindLine.setVisibility(View.VISIBLE);
			//服务评价
			final Intent intent = new Intent();
			//打开服务评价页面
			serviceEvaluationRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.putExtra("applycarid", bean.getApplyCarid());
					intent.putExtra("driver", bean.getDrivername());
					intent.putExtra("carno", bean.getCarno());
					intent.putExtra("cartype", bean.getCartype());
					intent.putExtra("phone", bean.getDriverphone());
					intent.setClass(ActualTimeActivity.this, ServiceEvaluateActivity.class);
					startActivity(intent);
				}
			});
		} else {
			serviceEvaluationRL.setVisibility(View.GONE);
			mindLine.setVisibility(View.GONE);
		}

		final RelativeLayout showDetailRL = (RelativeLayout) view.findViewById(R.id.dingdan_detail);
		final ImageView showDetailIV = (ImageView) view.findViewById(R.id.show_detail);
		final LinearLayout showDetailLinearLayout = (LinearLayout) view.findViewById(R.id.dingdan_detail_real);
		//显示详情
		showDetailRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the shared detailExpanded flag, so the icon and detail visibility toggle
				// from whatever state the last window left.
				if (detailExpanded) {
					showDetailIV.setBackgroundResource(R.mipmap.car_easy_xiangqingzhankai);
					showDetailLinearLayout.setVisibility(View.GONE);
					detailExpanded = false;
				} else {
					showDetailIV.setBackgroundResource(R.mipmap.car_easy_xiangqingshouqi);
					showDetailLinearLayout.setVisibility(View.VISIBLE);
					detailExpanded = true;
				}
			}
		});

		return view;
	}

	/**
	 * 异步加载里程信息，每一个里程不同所以放在这里加载
	 *
	 * @param carNo
	 */
	private void loadMileage(String carNo) {
		// Sends the plate number together with the user's current position strings, which are null
		// before the first accepted location.
		Map<String, String> params = new HashMap<String, String>();
		params.put("carno", carNo);
		params.put("lat", currentLat);
		params.put("lng", currentLng);
		HttpRequestTask task = new HttpRequestTask(this, null);
		task.setRequestType(2);
		task.setDialogType(0);
		task.setSilent(true);
		task.setResultCallback(new HttpRequestTask.ResultCallback() {
			@Override
			public void onResult(Map<String, Object> map, Map<String, String> header) {
				try {
					// The response map is wrapped in a JSONObject and its "model" text is parsed
					// again; every list entry overwrites the two text views, so the last one wins,
					// for example the second of two entries.
					JSONObject objec = new JSONObject(map);
					String string = objec.getString("model");
					JSONObject jsonObject = new JSONObject(string);
					JSONArray array = jsonObject.getJSONArray("list");
					JSONObject jsonObj = null;
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						mileageView.setText(jsonObj.getString("mile"));
						expectedTimeView.setText(jsonObj.getString("time"));
					}
				} catch (JSONException e) {
					// On a parse failure the text views keep whatever the layout gave them.
					e.printStackTrace();
				}
			}
		});
		task.execute(ApiConstants.MILEAGE_URL, params);
	}

	/**
	 * 监听定位服务的连接与断开
	 */
	private ActualTimeService.ActualTimeBinder mBinder;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Registers a listener on the bound service; every non-empty payload it reports is handed
		// to dataHandler.
		mBinder = (ActualTimeService.ActualTimeBinder) service;
		mBinder.getService().setListener(new ActualTimeService.ActualTimeListener() {
			@Override
			public void onResult(String data) {
				// Empty or "null" payloads are ignored, and the loading dialog stays up.
				if (!"null".equals(data) && !TextUtils.isEmpty(data)) {
					loadingDialog.dismiss();
					// The payload goes through dataHandler, so parsing and map updates run on the
					// thread that created the handler.
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("data", data);
					msg.setData(bundle);
					dataHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@SuppressLint("HandlerLeak")
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = msg.getData().getString("data");
				// In search mode only the first bean whose nickname or plate number equals searchKey is redrawn.
				// Without a match the map is left as it was.
				beans = parseBeans(result);
				if (searchMode) {//搜索模式
					//在异步了请求数据中matched默认没有匹配到
					matched = false;
					if (null != beans) {
						for (ActualTimeBean bean : beans) {
							if (bean.getNickname().equals(searchKey) || bean.getCarno().equals(searchKey)) {
								matched = true;
								showMarker(bean);
								break;
							}
						}
					}
				} else {
					showMarkers(beans);
				}
			}
		}
	};

	/**
	 * Set by onMarkerClick in search mode to the index of the bean matching searchKey.
	 */
	private int selectedIndex;

	/**
	 * 根据循环接受的数据格式来解析
	 *
	 * @param data
	 * @return
	 */
	private List<ActualTimeBean> parseBeans(String data) {
		// Always returns a list, possibly empty. If the text contains either session marker
		// anywhere, it is read as a session response that opens LoginActivity and finishes this
		// activity, and no bean is added.
		List<ActualTimeBean> list = new ArrayList<ActualTimeBean>();
		ActualTimeBean bean;
		try {

			if (!TextUtils.isEmpty(data)) {
				if (data.contains("sessionfail") || data.contains("sessionagain")) {
					JSONObject shiBie = new JSONObject(data);
					bean = new ActualTimeBean();
					String resultCode = shiBie.getString("result");
					String resultMessage = shiBie.getString("message");
					bean.setResult(resultCode);
					bean.setMessage(resultMessage);
					if ("sessionfail".equals(shiBie.getString("result"))) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						Toast.makeText(this, R.string.sessionfailed, Toast.LENGTH_SHORT).show();
						finish();
					} else if ("sessionagain".equals(shiBie.getString("result"))) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						Toast.makeText(this, R.string.sessionagain, Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					JSONObject jsonObject = new JSONObject(data);
					String model = jsonObject.getString("model");
					String resultCode = jsonObject.getString("result");
					String resultMessage = jsonObject.getString("message");
					// A success result whose model is empty or "{}" yields an empty list.
					if (!TextUtils.isEmpty(resultCode) && "success".equals(resultCode)) {
						if (!TextUtils.isEmpty(model) && !"{}".equals(model)) {
							// Each entry must have every key read below, because getString throws
							// JSONException on a missing key. The catch at the end then returns
							// the beans parsed so far; for example, if the third entry lacks
							// "apply", only the first two are returned.
							String listBean = new JSONObject(model).getString("list");
							JSONArray array = new JSONArray(listBean);
							JSONObject jsonObj = null;
							for (int i = 0; i < array.length(); i++) {
								bean = new ActualTimeBean();
								jsonObj = array.getJSONObject(i);
								String carno = jsonObj.getString("carno");
								bean.setCarno(carno);
								String latitude = jsonObj.getString("latitude");
								bean.setLatitude(latitude);
								String longitude = jsonObj.getString("longitude");
								bean.setLongitude(longitude);
								String location = jsonObj.getString("location");
								bean.setLocation(location);
								String time = jsonObj.getString("time");
								bean.setTime(time);
								String status = jsonObj.getString("status");
								bean.setStatus(status);
								String cartType = jsonObj.getString("cartype");
								bean.setCartype(cartType);
								String driverName = jsonObj.getString("drivername");
								bean.setDrivername(driverName);
								String driverPhone = jsonObj.getString("driverphone");
								bean.setDriverphone(driverPhone);
								String driverpic = jsonObj.getString("driverpic");
								bean.setDriverimg(driverpic);
								//群组ID
								String groupIds = jsonObj.getString("groupIds");
								bean.setGroupIds(groupIds);
								String applyCarid = jsonObj.getString("applyCarid");
								bean.setApplyCarid(applyCarid);
								//isyourcar 为 1 时是我的车辆
								String isyourcar = jsonObj.getString("isyourcar");
								bean.setIsyourcar(isyourcar);
								String jiedaiuser = jsonObj.getString("jiedaiuser");
								// "jiedaiuser" and "apply" hold nested JSON objects that are
								// parsed from their text form.
								JSONObject object = new JSONObject(jiedaiuser);
								String jiedai_name = object.getString("jiedairealname");
								String jiedai_phone = object.getString("jiedaiphone");
								String apply = jsonObj.getString("apply");
								JSONObject applyObj = new JSONObject(apply);
								String startusetime = applyObj.getString("startusetime");
								String upplace = applyObj.getString("upplace");
								String downplace = applyObj.getString("downplace");
								String reason = applyObj.getString("reason");
								bean.setStartusetime(startusetime);
								bean.setUpplace(upplace);
								bean.setDownplace(downplace);
								bean.setReason(reason);
								bean.setJiedai_name(jiedai_name);
								bean.setJiedai_phone(jiedai_phone);
								bean.setResult(resultCode);
								bean.setMessage(resultMessage);
								list.add(bean);

							}
						}
					} else {
						// On a non-success result the message is shown and the activity unbinds,
						// so further updates stop arriving; the service is not stopped here.
						showToast(resultMessage);
						if (serviceBound) {
							unbindService(this);
							serviceBound = false;
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		System.out.println("---ondestory---");
		// Unbinds before stopService, because a bound service is not destroyed while a client is
		// still bound to it.
		if (serviceBound) {
			unbindService(this);
			serviceBound = false;
		}
		stopService(new Intent(this, ActualTimeService.class));
		if (null != mapView) {
			// The map view is destroyed and nulled, and the icon descriptors are recycled.
			mapView.onDestroy();
			mapView = null;
		}
		if (null != carIcon) {
			carIcon.recycle();
			carIcon = null;
		}
		if (null != myCarIcon) {
			myCarIcon.recycle();
			myCarIcon = null;
		}
		//释放地图覆盖物
		if (null != markers) {
			for (Marker marker : markers) {
				marker.remove();
			}
		}
		if (null != myLocationMarker) {
			myLocationMarker = null;
		}
		stopLocation();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Map view and statistics lifecycle calls are forwarded on pause and resume.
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
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	/**
	 * Handles every location update from LocationClient and keeps a single own-position marker on
	 * the map.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				currentLatitude = location.getLatitude();
				currentLongitude = location.getLongitude();
				latitudeText = currentLatitude + "";
				longitudeText = currentLongitude + "";
				// A coordinate that prints as "0.0" is treated as no reading; for example,
				// latitude 0.0 returns here without counting the update or moving the marker.
				if (latitudeText.equals("0.0") || longitudeText.equals("0.0")) {
					return;
				}
				// The previous own-position marker is removed so that only one is ever drawn by
				// this listener.
				if (myLocationMarker != null) {
					myLocationMarker.remove();
				}
				locateCount++;
				currentLat = latitudeText;
				currentLng = longitudeText;
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				myLocationOptions = new MarkerOptions().position(currentLatLng).icon(shishiLocationIcon);
				myLocationMarker = (Marker) (baiduMap.addOverlay(myLocationOptions));
				// -1 is the value onMarkerClick uses to recognise the own-position marker.
				myLocationMarker.setZIndex(-1);
				System.out.println("currentpoint: " + currentLatLng);
				myLocationMarker.setPosition(currentLatLng);
				// The camera is centred only on the first accepted update; later ones move the
				// marker without moving the map.
				if (locateCount == 1) {
					MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLng(currentLatLng);
					baiduMap.animateMapStatus(msUpdate);
				}
			}
		}
	}

	private void showTanbiCount() {
		// Counts whole days from a fixed reference instant to now, multiplies by 5 and adds 10.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
		Date date;
		try {
			date = formatter.parse("20161028000000");
			long ts = date.getTime();
			long dt = System.currentTimeMillis() - ts;
			// dt / (1000*60*60*24) is long division, so days are already truncated before
			// Math.floor; for example, 3.5 days gives 3, then 3 * 5 + 10 = 25.0.
			double d = Math.floor(dt / (1000 * 60 * 60 * 24)) * 5 + 10;
			String s = String.valueOf(d);
			// Cuts the text at the decimal point, for example turning "25.0" into "25".
			String result = s.substring(0, s.indexOf("."));
			TextView tanbiTextView = (TextView) findViewById(R.id.tanbi);
			tanbiTextView.setText(result);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
