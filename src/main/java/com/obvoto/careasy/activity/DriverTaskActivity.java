/*
 * Shows a driver's assigned trip on a map and lets the driver start navigation, call the trip's
 * contact, view the order and start or end the trip. The driver's position comes from a location
 * client polling every 5 s and from a location broadcast; it is marked on the map and stored as
 * the navigation start. Text typed into the destination box triggers a city POI search: the first
 * hit becomes the end marker, and all hit addresses fill the suggestion list. A top popup, opened
 * 1.8 s after creation through the handler, holds the start, destination, phone, navigation and
 * order-detail entries. The start button switches the order status between "start" and
 * "waitstart"/"end" through confirm dialogs that start or stop GpsService and save status, organ
 * number and car number to preferences.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.Filter;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKPoiResult;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mobstat.StatService;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvoto.careasy.R;
import com.obvoto.careasy.model.CarInfor;
import com.obvoto.careasy.service.GpsService;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;
import com.obvoto.careasy.util.CallUtil;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.util.GeocodeUtil;
import com.obvoto.careasy.util.MarkerOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 司机任务Activity 
 * <p>主要实现：1、司机地图显示 2、行程发起人联系电话 3、订单详情 4、根据起止地点实现导航 
 * 
 */
public class DriverTaskActivity extends Activity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleText;
	MapView mapView;	
	private String endPlace;
	private String startPlace;
	String carNo;
	String organNo;
	Button startButton;
	Button seeTaskButton;
	private LayoutInflater inflater;
    PopupWindow detailPopup;
    private View topItemView;
    AutoCompleteTextView destinationInput;  
    private TextView startText;//出发地文本框
    private TextView userPhoneText;//行程发起人联系电话
    MKPoiInfo poiInfo;	
    ArrayList<MKPoiInfo> poiResults = new ArrayList<MKPoiInfo>();
    /**
     * Weak reference to the parceled order; when it has been cleared, the order-detail entry does
     * nothing.
     */
    private WeakReference<CarInfor> carRef;
    MapController mapController = null;
    MKSearch search;
	/**
	 * Addresses of the latest POI hits, in the same order as poiResults; empty until the first
	 * search result.
	 */
	String[] addressNames = {};
	int pageIndex;
	List unusedList;
	/**
	 * The markers are static, so they are shared by every instance of this activity. Each one is
	 * removed from the overlay by reference before it is replaced, and onDestroy clears all three.
	 */
	static OverlayItem startMarker;//起点标识
	static OverlayItem endMarker;
	static OverlayItem currentMarker = null;
	
	String startLatitude;
	String startLongitude;
	String endLatitude;
	String endLongitude;
	String startName;
	String endName;
	String startAddress;
	String endAddress;
	String startCity;
	String endCity;
	Drawable startMarkerIcon;//出发地图标
	Drawable midMarkerIcon;
	Drawable driverMarkerIcon;//司机我的任务司机地图标
	MarkerOverlay routeOverlay;//任务行程覆盖物	
	private String userPhone;//用户电话
	AlertDialog confirmDialog;//确认信息框	
	private SharedPreferences rememberPrefs;
	private SharedPreferences.Editor editor;	
	String orderStatus;
	String myQiLatitude;//我的起点坐标
	String myQiLongitude;
	private String areaId;
	SharedPreferences locationPrefs;
	SharedPreferences currentPrefs;
	/**
	 * Set in onStart and cleared in onStop; read by TrackingThread.
	 */
	static boolean visible = false;	
	private LocationReceiver locationReceiver;//定位广播
    /**
     * Last non-zero fix in degrees, staying 0.0 until one arrives. EndConfirmListener saves these
     * values as the trip's start point.
     */
    double currentLatitude = 0.00d;
    double currentLongitude = 0.00d;
    LocationClient locationClient = null;
	/**
	 * Created when the field is initialised, so it already exists when initLocation registers it;
	 * stopLocation sets it to null.
	 */
	private BDLocationListener locationListener=new LocationListenerImpl(this);	
	private BMapManager mapManager;
	private LinearLayout navLayout;//导航
	private LinearLayout phoneLayout;//联系人电话
	private LinearLayout orderDetailsLayout;//出差申请单详情	
	private Intent intent;
	private Bundle extras;
    
	/** 
	 * 初始化我的任务Activity布局视图
     */	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_driver_task);
        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().addActivity(this);
		// Order matters. initViews finds the views and opens the preference files; initLocation
		// creates locationClient; initMap builds routeOverlay, mapController and the icons.
		// loadIntentData comes after all three because its "start" branch uses every one of them.
		initViews();
		initLocation();
		initMap();
		loadIntentData();
		registerLocationReceiver();
	}
		
	/** 
	 * 初始化控件
     */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_title_back);
		titleText = (TextView) findViewById(R.id.vboxcartitle);
		mapView = (MapView)findViewById(R.id.bmapView);
		startButton = (Button) findViewById(R.id.start);
		seeTaskButton = (Button)findViewById(R.id.btn_seetask);
		seeTaskButton.setVisibility(View.VISIBLE);
		Message msg = new Message();
		msg.what = 1;
		// The popup is deferred by 1800 ms through message 1 rather than shown at once; onDestroy
		// removes this message if it is still pending.
		handler.sendMessageDelayed(msg, 1800);
		backButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		rememberPrefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);
		editor = rememberPrefs.edit();
		locationPrefs = getSharedPreferences("location.xml", Context.MODE_PRIVATE);
		currentPrefs = getSharedPreferences("dangqian.xml", Context.MODE_PRIVATE);
		// Defaults to an empty string when the key is absent; it is only logged here.
		areaId = rememberPrefs.getString("areaid", "");
		Log.v("---lyyo---", areaId+"");
		// The storage path may be null when external storage is not mounted; the auth and
		// engine-init outcomes are only logged by the two callbacks.
		BaiduNaviManager.getInstance().initEngine(DriverTaskActivity.this, getSdCardPath(), naviInitListener,
				new EngineInitCallback(this));
	}
	/**
	 * Returns the external storage root when it is mounted, otherwise null.
	 */
	private String getSdCardPath() {
		String sdcardPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(
			    Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
		    sdcardPath = Environment.getExternalStorageDirectory().toString();
		}
		return sdcardPath;
	} 
    
	/** 
	 * Activity的start状态
     */
	@Override
	protected void onStart() {
		visible = true;
		super.onStart();
	}
	
	/** 
	 * Activity的stop状态
     */
	@Override
	protected void onStop() {
		visible = false;
		super.onStop();
	}

	/**
	 * 处理信息
	 */
    @SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {        
        // Only message 1 has an action; other codes go straight to the base handler.
        public void handleMessage(Message msg) {        	
            switch (msg.what) {      
                case 1:                 	
                	showTopPopup();
                    break;
       
            }
            super.handleMessage(msg);
        }
    };
    
	/**
	 * 初始化弹出框
	 */
    @SuppressLint("InflateParams") 
	final void showTopPopup() {
		// Each call inflates a new view and builds a new PopupWindow, replacing the field
		// references.
		inflater = LayoutInflater.from(getApplicationContext());
		topItemView = inflater.inflate(
				R.layout.car_easy_driver_task_topitem, null);
		startText = (TextView) topItemView.findViewById(R.id.et_qi); // 出发地
		destinationInput = (AutoCompleteTextView) topItemView
				.findViewById(R.id.et_zhong); // 终点
		userPhoneText = (TextView)topItemView.findViewById(R.id.userphone);//行程发起人联系电话
		navLayout = (LinearLayout) topItemView.findViewById(R.id.nav);//导航
		phoneLayout = (LinearLayout)topItemView.findViewById(R.id.phone);//联系人电话
		orderDetailsLayout = (LinearLayout)topItemView.findViewById(R.id.orderdetails);//出差申请单详情
		// The popup is made focusable so the AutoCompleteTextView inside it can take keyboard
		// input.
		detailPopup = new PopupWindow(topItemView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background is set so the popup reacts to the back key on older platform versions.
		detailPopup.setBackgroundDrawable(new BitmapDrawable());
		detailPopup.setAnimationStyle(R.style.AnimationFade);
		detailPopup.setOutsideTouchable(false);
		detailPopup.setFocusable(true);
		if (seeTaskButton != null) {
			seeTaskButton.setText(R.string.shouqi);
			detailPopup.showAsDropDown(seeTaskButton);
		}
		
        // The dismiss listener below sets the label again after dismiss(), so a closed popup
        // always ends up showing the zhankai text.
        seeTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  (detailPopup.isShowing())  {
                	seeTaskButton.setText(R.string.shouqi);
                	detailPopup.dismiss();
                } else {
                	seeTaskButton.setText(R.string.zhankai);
                	detailPopup.showAsDropDown(seeTaskButton);
                }
            }
        });	
		
		// On close, the start and destination fields lose focusability and the window alpha is
		// reset to 1.
		detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				destinationInput.setFocusable(false);
				startText.setFocusable(false);
				 WindowManager.LayoutParams lp = getWindow().getAttributes();
                 lp.alpha = 1f;
                 getWindow().setAttributes(lp);
                 seeTaskButton.setText(R.string.zhankai);

			}
		});
        
		// 输入终点时检索地址建议
		destinationInput.addTextChangedListener(new DestinationTextWatcher(this));
		
		navLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		orderDetailsLayout.setOnClickListener(this);
		
		// By the time the handler fires, loadIntentData has already run in onCreate, so
		// startPlace, endPlace and userPhone are filled from the order.
		startText.setText(startPlace);
		// The literal string "null" is treated the same as an empty destination.
		if (!TextUtils.isEmpty(endPlace)&&!"null".equals(endPlace)) {
			destinationInput.setText(endPlace);
			destinationInput.setSelection(endPlace.length());
			Toast.makeText(this, R.string.selectdownlocation, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.downpleaseinput, Toast.LENGTH_SHORT).show();
		}
		userPhoneText.setText(userPhone);
	}
	
	/** 
	 * 处理Intent的数据
     */
    private void loadIntentData() {
    	intent = getIntent();
		if (null != intent) {			
			extras = intent.getExtras();
			if (null != extras) {			
				// Without extras or a carInfor parcel, the trip fields stay null and the start
				// button keeps its layout defaults.
				CarInfor carInfor = extras.getParcelable("carInfor");
				organNo = extras.getString("orgnano");
				if (null != carInfor) {		
					carRef = new WeakReference<CarInfor>(carInfor);
					titleText.setText("No."+carInfor.getCarCode());					
					startPlace = carInfor.getStartPlace();//上车点
					endPlace = carInfor.getEndPlace();//下车点
					orderStatus = carInfor.getCarStatus();//订单状态
					startAddress = carInfor.getPickupAddress();
					carNo = carInfor.getPlateNumber();
					endAddress = carInfor.getReturnAddress();
					userPhone = carInfor.getContactPhone();
					//【订单状态】:waitstart等待出发,start出发，end完成
					if (!TextUtils.isEmpty(orderStatus)&&!"waitstart".equals(orderStatus)&&!"end".equals(orderStatus)) {
						if (!TextUtils.isEmpty(orderStatus)&&!"null".equals(orderStatus)&&"start".equals(orderStatus)) {//已发车						
							//获取出发点位置信息
							myQiLatitude = locationPrefs.getString("myqilat", "");
							myQiLongitude = locationPrefs.getString("myqilon", "");	
							// The saved coordinates are strings written by EndConfirmListener.
							// "0.0" is what a zero double prints as, so a start point saved before
							// any fix is ignored.
							if (!TextUtils.isEmpty(myQiLatitude)&&!myQiLatitude.equals("0.0")&&!TextUtils.isEmpty(myQiLongitude)&&!myQiLongitude.equals("0.0")) {
								if (mapView != null && mapView.getOverlays() != null) {
									mapView.getOverlays().clear();
									// GeoPoint takes microdegrees, so a latitude of 39.915 becomes
									// 39915000.
									GeoPoint ptMyQi = new GeoPoint((int)(Double.parseDouble(myQiLatitude)* 1E6), (int)(Double.parseDouble(myQiLongitude)* 1E6));//司机我的位置当做下一出发点
									if (startMarker != null) {//清除
										routeOverlay.removeItem(startMarker);
									}
									startMarker = new OverlayItem(ptMyQi, "item1", "item1");				
									startMarker.setMarker(startMarkerIcon);							
									if (routeOverlay != null) {
										//将出发点标注在地图上
										routeOverlay.addItem(startMarker);
										mapView.getOverlays().add(routeOverlay);
										mapView.refresh();
										mapController.animateTo(ptMyQi);//将地图的中心点移动到坐标对应的地理位置		
										// Once the restored start point is shown, the location
										// client is stopped; later position updates reach the map
										// only through LocationReceiver.
										locationClient.stop();//停止定位
									}
								}
							}
							
							// These keys are the same ones that startGpsService writes.
							editor.putString("statusmsg", orderStatus);
							editor.putString("organnomsg", organNo);
							editor.putString("carnomsg", carNo);
							editor.commit();
							startButton.setBackgroundResource(R.drawable.login_button_select);
							startButton.setText(R.string.endstrnow);
						}
					} else {
						startButton.setBackgroundResource(R.drawable.car_easy_start_driver_select_new);
						startButton.setText(R.string.startstrnow);
					}
					
				}
			}
		} 
    }
    
    /**
     * 初始化地图、覆盖物和检索
     */
    private void initMap() {
		// 初始化地图
		mapManager = new BMapManager(getApplication());
		// The map manager is initialised with a null key before the overlay and search are built
		// on it.
		mapManager.init(null);
		startMarkerIcon = getResources().getDrawable(R.drawable.car_easy_map_qi);
		midMarkerIcon = getResources().getDrawable(R.drawable.car_easy_map_zhong);
		driverMarkerIcon = getResources().getDrawable(R.drawable.car_easy_my_task_driver);
		// A single overlay holds the start, current and end markers.
		routeOverlay = new MarkerOverlay(startMarkerIcon, mapView);
		mapController = mapView.getController();
		mapController.enableClick(true);//true表示地图支持点击事件
		mapController.setZoom(15.0f);
		search = new MKSearch();
		// Results are delivered to searchListener (PoiSearchListener).
		search.init(mapManager, searchListener);
	}
	
    /**
     * 初始化定位客户端并开始定位
     */
	private void initLocation() {
		locationClient = new LocationClient(this); // 实例化LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst);
		option.setProdName("CarEasyApp"); // 设置产品线名称
		// The scan span of 5000 ms sets the interval between automatic fixes.
		option.setScanSpan(5000); // 设置定时定位的时间间隔。单位毫秒
		locationClient.setLocOption(option); // 设置定位参数
		locationClient.registerLocationListener(locationListener); // 注册监听函数
		// 开始定位
		locationClient.start();
		// Requests one fix at once instead of waiting for the first 5 s interval.
		locationClient.requestLocation(); // 请求定位
	}
	
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Acts only while the client is running. After loadIntentData has stopped it, the client
		// and listener are left as they are.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.unRegisterLocationListener(locationListener); // 注销掉监听
			locationListener = null;
			locationClient.stop(); // 停止定位服务
			locationClient = null;
		}
	}

	/**
	 * 开启跟踪线程
	 */
	private void startTracking(View view) {
		if (!TextUtils.isEmpty(endLatitude)&&!TextUtils.isEmpty(endLongitude)) {
			new TrackingThread(this).start();
		}
	}

	/**
	 * 检索结果回调接口
	 */
	private MKSearchListener searchListener = new PoiSearchListener(this);

	/**
	 *  【终点】的自动完成列表更新
	 */
	ArrayAdapter suggestAdapter;
	/**
	 * Builds the addresses in the same order as poiResults, so a suggestion at position i refers
	 * to poiResults.get(i); the click listener in PoiSuggestAdapter relies on this. Each call
	 * creates a new adapter, even when there are no results.
	 */
	final void updatePoiAdapter() {
		if (poiResults != null && !poiResults.isEmpty()) {
			// 根据搜索结果设置
			addressNames = new String[poiResults.size()];
			for (int i = 0; i < poiResults.size(); i++) {
				addressNames[i] = poiResults.get(i).address;
			}
		} else {
			addressNames = new String[0];
		}
		suggestAdapter = new PoiSuggestAdapter(DriverTaskActivity.this,DriverTaskActivity.this, android.R.layout.simple_dropdown_item_1line, addressNames);
		destinationInput.setAdapter(suggestAdapter);
		suggestAdapter.notifyDataSetChanged();
		suggestAdapter.notifyDataSetInvalidated();
	}
    
	
	/**
	 * 在Activity销毁时，释放资源
	 */
	@Override
	protected void onDestroy() {
		// Drops the pending popup message so it cannot fire after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (mapView != null) {
			mapView.destroy();
			mapView = null;
		}
		if (search != null) {
			search.destory();
			search = null;
		}
		// The static markers outlive this instance, so they are cleared here.
		if (endMarker != null) {
			endMarker = null;
		}
		if (startMarker != null) {
			startMarker = null;
		}
		if (currentMarker != null) {
			currentMarker = null;
		}
		// Stops location updates and unregisters the broadcast receiver that
		// registerLocationReceiver set up in onCreate.
		stopLocation();
		unregisterLocationReceiver();
		super.onDestroy();
	}
	
	/**
	 * 暂停时停止Map的运作
	 */
	@Override
	protected void onPause() {
		// Forwards the pause to the map view and stops the map manager; onResume restarts both.
		mapView.onPause();
		if (mapManager != null) {
			mapManager.stop();
		}
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * 保存地图状态到outstate
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 恢复地图状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * map恢复状态
	 */
	@Override
	protected void onResume() {
		mapView.onResume();
		if (mapManager != null) {
			mapManager.start();
		}
		super.onResume();
		StatService.onResume(this);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Returning true for every key reports all key events as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	/** 
	 * 出差申请单详情
     */
	private void showOrderDetail(CarInfor orderInfor) {
		// Empty values and the literal "null" are shown as blank, except the trip purpose, which
		// falls back to the nullstr resource. Both dialog buttons only dismiss.
		View orderStatusView = View.inflate(this, R.layout.car_easy_orderstatus_dialog, null);
		Dialog orderStatusDialog = DialogUtils.createDialog(this, orderStatusView, "订单详情");
		TextView  dialogStartDateText = (TextView)orderStatusView.findViewById(R.id.startDatedialog);
		TextView dialogNumberPerson = (TextView)orderStatusView.findViewById(R.id.usernumperson);
		TextView dialogPhone = (TextView)orderStatusView.findViewById(R.id.userpersonphone);
		TextView dialogUpText = (TextView)orderStatusView.findViewById(R.id.userpersonup);
		TextView dialogDownText = (TextView)orderStatusView.findViewById(R.id.userpersondown);
		TextView dialogReasonText = (TextView)orderStatusView.findViewById(R.id.userpersonreason);
		TextView dialogUseDaysText = (TextView)orderStatusView.findViewById(R.id.usedays);
		Button dialogCancelButton = (Button) orderStatusView.findViewById(R.id.dialogCancel);
		Button dialogSubmitButton = (Button) orderStatusView.findViewById(R.id.dialogSubmit);
		String startDateStr = orderInfor.getStartTime();
		if (!TextUtils.isEmpty(startDateStr)&&!"null".equals(startDateStr)) {
			dialogStartDateText.setText(startDateStr);
		} else {
			dialogStartDateText.setText("");
		}
		String numberStr = orderInfor.getPassengerCount();
		if (!TextUtils.isEmpty(numberStr)&&!"null".equals(numberStr)) {
			dialogNumberPerson.setText(numberStr);
		} else {
			dialogNumberPerson.setText("");
		}
		dialogPhone.setText(orderInfor.getContactPhone());
		dialogUpText.setText(orderInfor.getStartPlace());
		String downStr = orderInfor.getEndPlace();
		if (!TextUtils.isEmpty(downStr)&&!"null".equals(downStr)) {
			dialogDownText.setText(downStr);
		} else {
			dialogDownText.setText("");
		}
		String reasonStr = orderInfor.getTripPurpose();
		if (!TextUtils.isEmpty(reasonStr)&&!"null".equals(reasonStr)) {
			dialogReasonText.setText(reasonStr);
		} else {
			dialogReasonText.setText(R.string.nullstr);
		}
		String useDayStr = orderInfor.getUsageTime();
		if (!TextUtils.isEmpty(useDayStr)&&!"null".equals(useDayStr)) {
			dialogUseDaysText.setText(useDayStr);
		} else {
			dialogUseDaysText.setText("");
		}
		dialogCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderStatusDialog.dismiss();
			}
		});
		dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderStatusDialog.dismiss();
			}
		});
	}


	/** 
	 * 【开始出差】和【结束出差】触发的Dialog
	 * 当【订单状态】为等待出发时，触发【开始出差】Dialog
	 * 当【订单状态】为已出发的start时，触发【结束出差】Dialog
     */
	@SuppressLint("InflateParams") 
	private void showStartDialog() {		
		// When status is "start", confirming runs StartConfirmListener, which ends the trip. When
		// status is "waitstart" or "end", confirming runs EndConfirmListener, which starts the
		// trip. A null or other status opens no dialog.
		if ("start".equals(orderStatus)) {
			AlertDialog.Builder builderName = new AlertDialog.Builder(this);
			builderName.setMessage(R.string.jiaochenow);
			builderName.setTitle(R.string.tishistr);
			builderName.setPositiveButton(R.string.submit,new StartConfirmListener(this));
			builderName.setNegativeButton(R.string.cancel,new StartCancelListener(this));			
			confirmDialog = builderName.create();
			confirmDialog.show();           	
		} else if ((!TextUtils.isEmpty(orderStatus)&&"waitstart".equals(orderStatus))||"end".equals(orderStatus)) {
			AlertDialog.Builder builderName = new AlertDialog.Builder(this);
			builderName.setMessage(R.string.kaichenow);
			builderName.setTitle(R.string.tishistr);
			builderName.setPositiveButton(R.string.submit,new EndConfirmListener(this));
			builderName.setNegativeButton(R.string.cancel, new EndCancelListener(this));
			confirmDialog = builderName.create();
			confirmDialog.show();
		}
	}


	/** 
	 * 开启定位Service
     */
	private void startGpsService(String orderStatus, String organNo, String carNo) {		
		// Needs all three values to be non-empty. The values are saved to preferences before the
		// service is started.
		if (!TextUtils.isEmpty(orderStatus)&&!TextUtils.isEmpty(organNo)&&!TextUtils.isEmpty(carNo)) {
			Intent gpsIntent=new Intent();
			gpsIntent.setClass(this, GpsService.class);
			gpsIntent.putExtra("status",orderStatus);
			gpsIntent.putExtra("organno",organNo);
			gpsIntent.putExtra("carno",carNo);
			editor.putString("statusmsg", orderStatus);
			editor.putString("organnomsg", organNo);
			editor.putString("carnomsg", carNo);
			editor.commit();
			startService(gpsIntent);
		}
	}
	
	/** 
	 * 停止定位Service
     */
	private void stopGpsService(String orderStatus) {
		// Saves the new status to preferences before stopping the service.
		if (!TextUtils.isEmpty(orderStatus)) {
			Intent gpsIntent=new Intent();
			gpsIntent.setClass(this, GpsService.class);
			gpsIntent.putExtra("status",orderStatus);
			editor.putString("statusmsg", orderStatus);
			editor.commit();
			stopService(gpsIntent);
		}
	}
	
	/** 开始导航
     */
	private void navigateToPoi(MKPoiInfo poiInfo, String beginLatitude, String beginLongitude) {
		// The given coordinates become the route start, and poiInfo's point becomes the end. For
		// example, a POI latitudeE6 of 39915000 becomes 39.915 and is passed as launchNavigation's
		// third argument, eLat.
		double endLat = Double.parseDouble(beginLatitude);
		double endLon = Double.parseDouble(beginLongitude);
		double startLon = poiInfo.pt.getLatitudeE6() / 1E6;
		double startLat = poiInfo.pt.getLongitudeE6() / 1E6;		
		launchNavigation(endLat, endLon, startLon, startLat, destinationInput.getText().toString());
	}
	/**
	 * 启动GPS导航
	 */
	private void launchNavigation(double sLat, double sLon, double eLat, double eLon, String sName) {
		// The start label comes from reverse-geocoding the start coordinates; it is null when
		// parseFormattedAddress cannot read the response.
		String addressInfo = GeocodeUtil.reverseGeocode(sLat+"", sLon+"");
		addressInfo = parseFormattedAddress(addressInfo);
		//第三个参数在app中标识起终点名称
		BNaviPoint startPoint = new BNaviPoint(sLon, sLat, addressInfo, BNaviPoint.CoordinateType.BD09LL);
		BNaviPoint endPoint = new BNaviPoint(eLon, eLat, sName, BNaviPoint.CoordinateType.BD09LL);
		// When the navigator is ready, NavigatorCallback opens BNGuideActivity.
		BaiduNaviManager.getInstance().launchNavigator(DriverTaskActivity.this, startPoint, endPoint, 
				2,
				true,
				1,
                new NavigatorCallback(this));
	}
	
	/**
	 * 导航引擎初始化回调接口
	 */
	private BNaviEngineManager.NaviEngineInitListener naviInitListener = new NaviInitListenerImpl(this);


	/** 
	 * 注册地理位置广播
     */
	private void registerLocationReceiver() {
	    IntentFilter filter = new IntentFilter();
	    // Broadcasts with this action feed LocationReceiver, which moves the driver marker.
	    filter.addAction("com.obvoto.longitudelatitude.action");
	    locationReceiver = new LocationReceiver(this);
		this.registerReceiver(locationReceiver, filter);
	}
	
	/** 
	 * 注销地理位置广播
     */
	private void unregisterLocationReceiver() {
		this.unregisterReceiver(locationReceiver);

	}
		
	/** 
	 * 从返回结果中提取formatted_address字段
     */
	private static String parseFormattedAddress(String response) { 
	    // The response must be an object whose "result" holds "formatted_address". Because
	    // "result" is read with getString and parsed again, it may be either a nested object or a
	    // string containing JSON. Any parse failure returns null.
	    String formatted_address = null; 
		try { 
			JSONObject jsonObject_object = new JSONObject(response); 
			JSONObject jsonObject_result = new JSONObject(jsonObject_object.getString("result"));
			formatted_address = jsonObject_result.getString("formatted_address"); 
		}    
		catch (Exception e) { 
			e.printStackTrace(); 
		} 
		return formatted_address; 
	} 
			
	/**
	 * 点击事件响应
	 */
	@Override
    public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;	
		case R.id.phone://电话
			CallUtil.call(0, userPhone, this);
			break;
		case R.id.start://【开始出差】，【结束出差】
			showStartDialog();
			break;
		case R.id.nav://导航
			//订单状态为【等待出发或已结束】
			if ((!TextUtils.isEmpty(orderStatus)&&"waitstart".equals(orderStatus))||"end".equals(orderStatus)) {
				if (!TextUtils.isEmpty(endLatitude)&&!TextUtils.isEmpty(endLongitude)&&!TextUtils.isEmpty(startName)&&!TextUtils.isEmpty(endName)) {
					navigateToPoi(poiInfo, endLatitude, endLongitude);
				} else {
					Toast.makeText(this, R.string.selectdownlocation, Toast.LENGTH_SHORT).show();
				}
			} else if ("start".equals(orderStatus)) {//订单状态为【已出发】			
				if (!TextUtils.isEmpty(startLatitude)&&!TextUtils.isEmpty(startLongitude)&&!TextUtils.isEmpty(startName)&&!TextUtils.isEmpty(endName)) {
					navigateToPoi(poiInfo, startLatitude, startLongitude);
				} else {
					Toast.makeText(this, R.string.selectdownlocation, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.orderdetails://出差申请单详情
			// The order may have been collected; in that case no detail dialog is shown.
			if (carRef.get() != null) {
				showOrderDetail(carRef.get());				
			}
			break;
		default:
			break;
		}
	}
	/** 导航授权结果 (只记日志) */
	static class EngineInitCallback implements LBSAuthManagerListener {
		private final DriverTaskActivity activity;
		EngineInitCallback(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onAuthResult(int status, String msg) {
			Log.v("---lyyo---", "nav auth " + status + " " + msg + " " + activity.getLocalClassName());
		}
	}

	/** 导航引擎初始化的结果 (只记日志) */
	static class NaviInitListenerImpl implements BNaviEngineManager.NaviEngineInitListener {
		private final DriverTaskActivity activity;
		NaviInitListenerImpl(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void engineInitStart() {
			Log.v("---lyyo---", "engineInitStart");
		}
		@Override
		public void engineInitSuccess() {
			Log.v("---lyyo---", "engineInitSuccess");
		}
		@Override
		public void engineInitFail() {
			Log.v("---lyyo---", "engineInitFail " + activity.getLocalClassName());
		}
	}

	/** 定位结果: 司机当前位置即导航的出发点, 在地图上标出 */
	static class LocationListenerImpl implements BDLocationListener {
		private final DriverTaskActivity activity;
		LocationListenerImpl(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// The address and city are stored before the zero check. startCity becomes the city
			// for the destination search.
			activity.startName = location.getAddrStr();
			activity.startCity = location.getCity();
			showDriverAt(activity, location.getLatitude(), location.getLongitude());
		}

		static void showDriverAt(DriverTaskActivity activity, double latitude, double longitude) {
			// A position of (0, 0) is treated as no fix, so nothing is stored or drawn.
			if (latitude == 0 && longitude == 0) {
				return;
			}
			activity.currentLatitude = latitude;
			activity.currentLongitude = longitude;
			// Start and end coordinates both become the current position, which is why the "start"
			// and "waitstart" navigation branches behave alike.
			activity.startLatitude = activity.endLatitude = String.valueOf(latitude);
			activity.startLongitude = activity.endLongitude = String.valueOf(longitude);
			// The coordinates are still recorded even when the map or overlay does not exist yet.
			if (activity.mapView == null || activity.routeOverlay == null) {
				return;
			}
			GeoPoint pt = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			// currentMarker is static, so the marker set by any instance is removed before the new
			// one is added.
			if (currentMarker != null) {
				activity.routeOverlay.removeItem(currentMarker);
			}
			currentMarker = new OverlayItem(pt, "current", "current");
			currentMarker.setMarker(activity.driverMarkerIcon);
			activity.routeOverlay.addItem(currentMarker);
			// The overlay is added to the map only once.
			if (!activity.mapView.getOverlays().contains(activity.routeOverlay)) {
				activity.mapView.getOverlays().add(activity.routeOverlay);
			}
			activity.mapView.refresh();
			activity.mapController.animateTo(pt);
		}
	}

	/** 定位广播 (extra: latitude, longitude) */
	static class LocationReceiver extends BroadcastReceiver {
		private final DriverTaskActivity activity;
		LocationReceiver(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0 and are then ignored by the zero check in showDriverAt.
			LocationListenerImpl.showDriverAt(activity, intent.getDoubleExtra("latitude", 0),
					intent.getDoubleExtra("longitude", 0));
		}
	}

	/** 输入终点时按城市检索地点 */
	static class DestinationTextWatcher implements TextWatcher {
		private final DriverTaskActivity activity;
		DestinationTextWatcher(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Every non-empty edit issues a new search. The city is an empty string until a fix
			// has supplied startCity.
			if (activity.search != null && s.length() > 0) {
				activity.search.poiSearchInCity(activity.startCity == null ? "" : activity.startCity, s.toString());
			}
		}
	}

	/** 地点检索结果: 第一个地点作终点, 标在地图上, 全部地址作输入提示 */
	static class PoiSearchListener implements MKSearchListener {
		private final DriverTaskActivity activity;
		PoiSearchListener(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
			// Cleared first, so a failed search also empties the suggestions.
			activity.poiResults.clear();
			if (error == 0 && result != null && result.getAllPoi() != null) {
				activity.poiResults.addAll(result.getAllPoi());
			}
			if (!activity.poiResults.isEmpty()) {
				// The first hit becomes the destination until the driver picks another suggestion.
				activity.poiInfo = activity.poiResults.get(0);
				activity.endName = activity.poiInfo.name;
				activity.endCity = activity.poiInfo.city;
				if (activity.routeOverlay != null && activity.poiInfo.pt != null) {
					if (endMarker != null) {
						activity.routeOverlay.removeItem(endMarker);
					}
					endMarker = new OverlayItem(activity.poiInfo.pt, "end", "end");
					endMarker.setMarker(activity.midMarkerIcon);
					activity.routeOverlay.addItem(endMarker);
					activity.mapView.refresh();
				}
			}
			// The adapter is rebuilt even when there are no results, which clears stale
			// suggestions.
			if (activity.destinationInput != null) {
				activity.updatePoiAdapter();
			}
		}
	}

	/** 终点输入提示: 检索到的地址全部列出 (不再按输入过滤), 选中的地点作终点 */
	static class PoiSuggestAdapter extends ArrayAdapter<String> {
		private final DriverTaskActivity activity;
		private final String[] items;
		PoiSuggestAdapter(Context context, DriverTaskActivity activity, int resource, String[] items) {
			super(context, resource, items);
			this.activity = activity;
			this.items = items;
			// Each new adapter replaces the input's item-click listener. The size check guards
			// against poiResults having changed since the list was built.
			activity.destinationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position < PoiSuggestAdapter.this.activity.poiResults.size()) {
						PoiSuggestAdapter.this.activity.poiInfo = PoiSuggestAdapter.this.activity.poiResults.get(position);
						PoiSuggestAdapter.this.activity.endName = PoiSuggestAdapter.this.activity.poiInfo.name;
					}
				}
			});
		}
		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					results.values = items;
					results.count = items.length;
					return results;
				}
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					notifyDataSetChanged();
				}
			};
		}
	}

	/** 跟踪: 界面可见时每 5 秒请求一次定位 */
	static class TrackingThread extends Thread {
		private final DriverTaskActivity activity;
		TrackingThread(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void run() {
			while (visible && activity.locationClient != null) {
				activity.locationClient.requestLocation();
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** 确认【结束出差】(交车): 停止定位服务, 订单为已完成 */
	static class StartConfirmListener implements DialogInterface.OnClickListener {
		private final DriverTaskActivity activity;
		StartConfirmListener(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Ends the trip: the status becomes "end", the GPS service is stopped, and the button
			// returns to the start look.
			activity.orderStatus = "end";
			activity.stopGpsService(activity.orderStatus);
			activity.startButton.setBackgroundResource(R.drawable.car_easy_start_driver_select_new);
			activity.startButton.setText(R.string.startstrnow);
			dialog.dismiss();
		}
	}

	static class StartCancelListener implements DialogInterface.OnClickListener {
		private final DriverTaskActivity activity;
		StartCancelListener(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears the stored dialog reference when the driver cancels.
			dialog.dismiss();
			activity.confirmDialog = null;
		}
	}

	/** 确认【开始出差】(发车): 记下出发点, 开启定位服务, 订单为已出发 */
	static class EndConfirmListener implements DialogInterface.OnClickListener {
		private final DriverTaskActivity activity;
		EndConfirmListener(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.orderStatus = "start";
			// Saves the current position as strings, for example 39.915 becomes "39.915". When
			// status is "start", loadIntentData reads it back as the trip's start point. It is
			// saved as "0.0" if no fix has arrived.
			activity.locationPrefs.edit().putString("myqilat", activity.currentLatitude + "")
					.putString("myqilon", activity.currentLongitude + "").commit();
			// startGpsService runs only if the organ and car numbers from the intent are both
			// non-empty.
			activity.startGpsService(activity.orderStatus, activity.organNo, activity.carNo);
			activity.startButton.setBackgroundResource(R.drawable.login_button_select);
			activity.startButton.setText(R.string.endstrnow);
			dialog.dismiss();
		}
	}

	static class EndCancelListener implements DialogInterface.OnClickListener {
		private final DriverTaskActivity activity;
		EndCancelListener(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Same cancel handling as StartCancelListener.
			dialog.dismiss();
			activity.confirmDialog = null;
		}
	}

	/** 导航就绪时打开导航界面 */
	static class NavigatorCallback implements BaiduNaviManager.OnStartNavigationListener {
		private final DriverTaskActivity activity;
		NavigatorCallback(DriverTaskActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onJumpToNavigator(Bundle configParams) {
			// Forwards the navigator's configuration to the guide screen when it is supplied.
			Intent intent = new Intent(activity, BNGuideActivity.class);
			if (configParams != null) {
				intent.putExtras(configParams);
			}
			activity.startActivity(intent);
		}
		@Override
		public void onJumpToDownloader() {
		}
	}
}
