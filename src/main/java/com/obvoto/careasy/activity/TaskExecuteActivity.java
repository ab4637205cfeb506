/*
 * Shows one driver task on a Baidu map, lets the driver start or end it on the server, and
 * launches turn-by-turn navigation to a searched destination. onCreate builds the title bar and
 * the map, wires the location tracker and the POI, suggestion and geocoder services to this
 * activity, then reads the TaskBean from the intent to set the task status and the button. Each
 * location fix passes through a drift filter into mHandler, which moves the start marker and
 * reverse-geocodes the city that destination searches need. Car positions arrive by broadcast and
 * become the end-of-task coordinates. The start/end button sets flag before posting, and
 * postFormComplete reads flag to decide which request answered, then updates status, GpsService
 * and other screens by broadcast.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.service.GpsService;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.locationutils.LocationConst;
import com.obvoto.careasy.utils.location.LocationTracker;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for the back button, the status button and the popup rows, as the HTTP
 * completion listener for both task requests, and as the listener for the three Baidu search
 * services created in initView.
 */
public class TaskExecuteActivity extends BaseActivity implements View.OnClickListener, HttpPostAsyncTask.PostFormCompleteListener,
        OnGetPoiSearchResultListener, OnGetSuggestionResultListener, OnGetGeoCoderResultListener {

    private Context context = this;
    private Intent intent;
    private Bundle bundle;
    /**
     * Pickup and drop-off place texts from the TaskBean; downlocation prefills the destination box
     * in seeTask, where an empty value or the text "null" makes the driver type one instead.
     */
    private String uplocation, downlocation;
    private Button driverstatusBtn;
    private TextView tv_titleView;
    /**
     * Task state string from the TaskBean: "start" means in progress, while empty, "waitstart" and
     * "end" mean not running; postFormComplete rewrites it after a successful request, and
     * startAndEndTask and onDestroy branch on it.
     */
    private String status;
    /**
     * Server task id, sent with both the start and end requests and in the list-update broadcasts.
     */
    private String id;
    private String userphone;

    //-----------popupwindow-------------begin
    private View popView;
    private LayoutInflater inflater; //实例化充气
    private PopupWindow popwindow; // 弹出菜单
    private TextView et_qiView, userphoneView; //起点
    /**
     * Destination box; each text change runs a POI search, and the first hit becomes zhonglatlng.
     */
    private AutoCompleteTextView et_zhongView; //终点
    private LinearLayout navLayout, phoneLayout, orderdetailsLayout; //导航、联系电话、订单详情
    /**
     * Title-bar button that toggles the task popup; its label switches between the collapse and
     * view strings as the popup opens and closes.
     */
    private Button btn_seetaskBtn;

    //-----------popupwindow-------------end

    //--------------------MapView-----------------------begin
    private LocationTracker locService;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Recent fixes with their arrival times for Algorithm; it never holds more than six entries
     * because the oldest is dropped once the size passes five.
     */
    private LinkedList<LocationEntity> locationList = new LinkedList<LocationEntity>(); // 存放历史定位结果的链表

    //标记
    private BitmapDescriptor mymark, zhongmark, carmark;
    /**
     * Static, so these options and markers are shared by every instance of this activity;
     * onDestroy sets them back to null.
     */
    private static OverlayOptions qi_option, zhong_option, car_option;
    private static Marker qimarker, zhongmarker, carmarker;

    // 定位相关
    private double mylat = 0, mylng = 0, carlat = 0, carlng = 0;
    /**
     * mylat/mylng hold the driver's own position from the location handler and carlat/carlng the
     * car position from the broadcast receiver, where zero means not yet known; zhonglatlng is the
     * destination from the first POI hit, and nav refuses to route while it is null.
     */
    private LatLng carpoint, zhonglatlng;

    // 地址搜索和联想
    private GeoCoder mSearch = null; // 地理编码模块
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * city scopes POI searches and startaddress labels the navigation start node; the location
     * listener sets both and each reverse-geocode result overwrites them.
     */
    private String city, startaddress;
    private ArrayAdapter<String> sugAdapter = null;
    private List<String> suggest;

    /**
     * Records which request is in flight: set true just before startTask and false just before
     * endTask, so postFormComplete can tell the two replies apart, since both share one listener.
     */
    private boolean flag = false; //true 为开始任务，默认结束任务
    //--------------------MapView-----------------------end

    private SharedPreferences locationSp;
    /**
     * Editor for the private "location.xml" store, which keeps the last broadcast car position as
     * carlat/carlng floats for an end request made before any broadcast arrives.
     */
    private SharedPreferences.Editor locationEd;

    //---------------------baidunavi-------------------------begin
    private String mSDCardPath = null;
    //---------------------baidunavi-------------------------end

    //---------------------cache-------------------------Begin
    private ImageLoader imageLoad = null;
    /**
     * Car picture options for the order dialog: one placeholder for loading, empty URI and
     * failure, with memory and disk caching.
     */
    private DisplayImageOptions options = null;
    //---------------------cache-------------------------End

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initTitle and initView create the title text, the button, the map,
        // the searches and the tracker that initIntent then writes to or calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_taskexecute);
        initTitle();
        initView();
        initIntent();
        registerReceiver();
    }

    /**
     * Installs the custom title bar and keeps its title text and popup button in fields; only the
     * back button gets this activity as click listener here, and seeTask wires the popup button.
     */
    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_taskexecute_title);
        tv_titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // Placeholder title; initIntent replaces it with the task number whenever the intent
        // carries a task.
        tv_titleView.setText(getResources().getString(R.string.feedback));
        btn_seetaskBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_seetask);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(this);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Creates the marker icons, sets the map to zoom 17 with traffic shown, starts the shared
     * tracker, creates the three searches with this activity as listener, opens location.xml and
     * schedules the popup.
     */
    private void initView() {
        //标记图标
        mymark = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_qi);
        zhongmark = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_zhong);
        carmark = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_task_driver);

        driverstatusBtn = (Button) findViewById(R.id.driverstatus);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(true); //打开地图缩放控件
        mMapView.showScaleControl(false); //关闭缺省2D地图比例尺控件，但不影响加入其他自定义地图比例尺控件
        mBaiduMap = mMapView.getMap();
        mBaiduMap.clear(); //清除地图上所有覆盖物
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(true); //打开交通图层、路况图层
        // 设置地图缩放等级
        MapStatus mMapStatus = new MapStatus.Builder().zoom(17).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

        //初始化定位
        locService = ((CarEasyApplication) getApplication()).locationTracker;
        //注册监听
        locService.registerListener(listener);
        // The listener is registered before start so no fix is missed; the tracker belongs to the
        // application object and this screen only attaches its own listener.
        Log.e("lyyo", "initview: locservice start");
        // Fixes now reach listener; for an in-progress task the handler stops the tracker again
        // after the first one.
        locService.start();// 定位SDK

        //地址搜索
        mPoiSearch = PoiSearch.newInstance(); //创建一个PoiSearch实例
        mPoiSearch.setOnGetPoiSearchResultListener(this); //注册 POI检索事件监听者;
        //地址联想
        mSuggestionSearch = SuggestionSearch.newInstance(); //实例化建议搜索模块
        mSuggestionSearch.setOnGetSuggestionResultListener(this); //注册Suggest检索事件监听者
        //地址解析
        mSearch = GeoCoder.newInstance(); // 初始化地址搜索模块，注册事件监听
        mSearch.setOnGetGeoCodeResultListener(this); //注册地理编码检索事件监听者

        locationSp = getSharedPreferences("location.xml",
                Context.MODE_PRIVATE);
        locationEd = locationSp.edit();
        driverstatusBtn.setOnClickListener(this);
        // Delays popup and navigation setup by 1800 ms; the handler checks active so the popup is
        // not shown if the screen stopped in the meantime.
        Message msg = new Message();
        msg.what = Constant.POPUPWINDOW_SHOW;
        mHandler.sendMessageDelayed(msg, 1800);

        imageLoad = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.car_easy_driver_caricon)
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon)
                .showImageOnFail(R.mipmap.car_easy_driver_caricon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    /**
     * Holds the intent's TaskBean weakly; the order-details click opens the dialog only while
     * get() still returns it.
     */
    private WeakReference<TaskBean> weakReference;

    /**
     * Reads the task and sets status, title and button state; for a task that is already running
     * it also restores the start marker and schedules GpsService.
     */
    private void initIntent() {
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                // Relies on the extras holding a TaskBean under "taskBean"; the getters below are
                // called on it directly.
                TaskBean taskBean = (TaskBean) bundle.getParcelable("taskBean");
                weakReference = new WeakReference<TaskBean>(taskBean);
                uplocation = taskBean.getUpplace();
                downlocation = taskBean.getDownplace();
                status = taskBean.getStatus();
                id = taskBean.getId();
                userphone = taskBean.getUsepersonphone();
                tv_titleView.setText("No." + taskBean.getSn());
                // Only a non-empty status other than "waitstart" and "end" enters this branch, and
                // only "start" does anything inside it; any other such status keeps flag false and
                // leaves the button as laid out.
                if (!TextUtils.isEmpty(status) && !"waitstart".equals(status) && !"end".equals(status)) {
                    if (!TextUtils.isEmpty(status) && !"null".equals(status) && "start".equals(status)) {
                        //读取出车时保存的位置
                        SharedPreferences sharedPreferences = ActivityUtils.selSharedPreferencesData(context, "user_info_car");
                        String mylngstr = sharedPreferences.getString("longitude", "");
                        String mylatstr = sharedPreferences.getString("latitude", "");
                        Log.e("lyyo", "mylngstr: " + mylngstr + " mylatstr: " + mylatstr);
                        // With no saved coordinates the tracker keeps running, and the first
                        // accepted fix places the marker instead.
                        if (!TextUtils.isEmpty(mylatstr) && !TextUtils.isEmpty(mylngstr)) {
                            mylat = Double.parseDouble(mylatstr);
                            mylng = Double.parseDouble(mylngstr);
                            LatLng point = new LatLng(mylat, mylng);
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                            qi_option = new MarkerOptions().position(point).icon(mymark);
                            mBaiduMap.clear();
                            if (qimarker != null) {
                                qimarker.remove();
                            }
                            qimarker = (Marker) mBaiduMap.addOverlay(qi_option);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                            /**停止当前的定位服务*/
                            locService.stop();
                        }
                        // The task is running, so the button turns into the end action.
                        flag = true;
                        driverstatusBtn.setBackgroundResource(R.drawable.car_easy_driver_endnow);
                        driverstatusBtn.setText(R.string.endstrnow);
                        //调取服务 开启定位
                        Message msg = new Message();
                        // GpsService starts after the same 1800 ms delay as the popup, through the
                        // SERVICE_SHOW message.
                        msg.what = Constant.SERVICE_SHOW;
                        mHandler.sendMessageDelayed(msg, 1800);
                    }
                } else {
                    // Empty, "waitstart" or "end": the button offers to start the task.
                    flag = false;
                    driverstatusBtn.setBackgroundResource(R.drawable.car_easy_driver_startnow);
                    driverstatusBtn.setText(R.string.startstrnow);
                }
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvoto.careasy.action");
        latLonBroadcastReciver = new LatLonBroadcastReciver();
        // From API 33 the flagged overload is used; RECEIVER_NOT_EXPORTED accepts only broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(latLonBroadcastReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(latLonBroadcastReciver, filter);
        }
    }

    /**
     * Called from onDestroy, pairing with the registration made at the end of onCreate.
     */
    private void unregisterReceiver() {
        unregisterReceiver(latLonBroadcastReciver);
    }

    /**
     * A fix paired with the wall-clock time it was stored, which Algorithm uses to turn distances
     * into speeds.
     */
    class LocationEntity {
        BDLocation location;
        long time;
    }

    /**
     * Runs for each fix from the tracker: stores city and address for searching, filters the fix
     * for drift, and forwards it to mHandler as a LOCATION_SHOW message that carries the fix under
     * "loc".
     */
    BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // 只处理网络定位(161)和离线定位(66)结果
            if (location != null && (location.getLocType() == 161 || location.getLocType() == 66)) {
                Message locMsg = mHandler.obtainMessage();
                locMsg.what = Constant.LOCATION_SHOW;
                Bundle locData;
                //简单过滤掉定位漂移
                locData = Algorithm(location);
                // Algorithm may already have changed the fix's coordinates in place; city must be
                // set before searchButtonProcess will search.
                city = location.getCity();
                startaddress = location.getAddrStr();
                Log.e("lyyo", "listener city: " + city);
                // Algorithm always returns a bundle, so every fix of the two accepted types is
                // posted.
                if (locData != null) {
                    locData.putParcelable("loc", location);
                    locMsg.setData(locData);
                    mHandler.sendMessage(locMsg);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // Runs on the main thread where the handler was created, and handles three message kinds:
        // popup and navigation setup, a new fix, and starting GpsService.
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == Constant.POPUPWINDOW_SHOW) {
                // active is true only between onStart and onStop, so the popup is skipped if the
                // screen is not visible when the delayed message arrives.
                if (active) {
                    seeTask();
                }
                BNOuterLogUtil.setLogSwitcher(true);
                Log.e("lyyo", "initDirs(): " + initDirs());
                // Navigation is set up only when external storage is mounted and its working
                // folder exists or has been created.
                if (initDirs()) {
                    initNavi();
                }
            } else if (what == Constant.LOCATION_SHOW) {
                try {
                    BDLocation location = msg.getData().getParcelable("loc");
                    int iscalculate = msg.getData().getInt("iscalculate");
                    if (location != null) {
                        LatLng point = new LatLng(location.getLatitude(),
                                location.getLongitude());
                        // This driver position is what startTask sends and where routes start.
                        mylat = location.getLatitude();
                        mylng = location.getLongitude();
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(point));
                        // Removes the previous start marker so only one is shown.
                        if (qimarker != null) {
                            qimarker.remove();
                        }
                        // For an in-progress task one fix is enough and the tracker stops after
                        // placing the marker; for a waiting or ended task tracking goes on and the
                        // marker follows each fix.
                        if (!TextUtils.isEmpty(status) && !"waitstart".equals(status) && !"end".equals(status)) {
                            qi_option = new MarkerOptions().position(point)
                                    .icon(mymark);
                            qimarker = (Marker) mBaiduMap.addOverlay(qi_option);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newLatLng(point));
                            //定位成功以后停止定位
                            locService.stop();
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(point));
                        } else {
                            qi_option = new MarkerOptions().position(point)
                                    .icon(mymark);
                            qimarker = (Marker) mBaiduMap.addOverlay(qi_option);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                    .newLatLng(point));
                        }
                    }
                } catch (Exception e) {
                }

            } else if (what == Constant.SERVICE_SHOW) {
                // Starts GpsService for a task that was already running when the screen opened.
                startService();
            }
        }
    };

    /**
     * Drift filter. The first two fixes are stored unchecked with iscalculate 0; after that each
     * stored fix adds its speed toward the new fix, weighted by LocationConst.EARTH_WEIGHT at the
     * same index, and a score inside the band is smoothed.
     */
    private Bundle Algorithm(BDLocation location) {
        Bundle locData = new Bundle();
        // The size check alone covers the empty case: lists of size 0 or 1 only collect fixes.
        if (locationList.isEmpty() || locationList.size() < 2) {
            LocationEntity temp = new LocationEntity();
            temp.location = location;
            temp.time = System.currentTimeMillis();
            locData.putInt("iscalculate", 0);
            locationList.add(temp);
        } else {
            // Sizes grow 2, 3, 4, 5, 6; at six the oldest is dropped first, so the loop reads at
            // most five entries and indexes EARTH_WEIGHT from 0 to 4.
            if (locationList.size() > 5)
                locationList.removeFirst();
            double score = 0;
            for (int i = 0; i < locationList.size(); ++i) {
                LatLng lastPoint = new LatLng(locationList.get(i).location.getLatitude(), locationList.get(i).location.getLongitude());
                LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                double distance = DistanceUtil.getDistance(lastPoint, curPoint);
                // Metres divided by elapsed milliseconds, then by 1000; for example, 10 m over
                // 2000 ms gives 10 / 2000 / 1000 = 0.000005.
                double curSpeed = distance / (System.currentTimeMillis() - locationList.get(i).time) / 1000;
                score += curSpeed * LocationConst.EARTH_WEIGHT[i];
            }
            // A score strictly between 0.00000999 and 0.00005 moves the fix halfway to the newest
            // stored fix, so a stored longitude of 116.0 and a new one of 116.2 become 116.1;
            // outside the band the fix is kept as received.
            if (score > 0.00000999 && score < 0.00005) {
                location.setLongitude((locationList.get(locationList.size() - 1).location.getLongitude() + location.getLongitude()) / 2);
                location.setLatitude((locationList.get(locationList.size() - 1).location.getLatitude() + location.getLatitude()) / 2);
                locData.putInt("iscalculate", 1);
            } else {
                locData.putInt("iscalculate", 0);
            }
            // The fix is stored after any smoothing, so later comparisons use the adjusted
            // coordinates.
            LocationEntity newLocation = new LocationEntity();
            newLocation.location = location;
            newLocation.time = System.currentTimeMillis();
            locationList.add(newLocation);
        }
        return locData;
    }

    /**
     * 查看某任务详情
     */
    private void seeTask() {
        // Builds a fresh popup each time it runs and fills it from the task fields set in
        // initIntent.
        inflater = LayoutInflater.from(TaskExecuteActivity.this);
        popView = inflater.inflate(R.layout.car_easy_driver_task_popupwindow, null);
        et_qiView = (TextView) popView.findViewById(R.id.et_qi);
        et_zhongView = (AutoCompleteTextView) popView.findViewById(R.id.et_zhong);
        userphoneView = (TextView) popView.findViewById(R.id.userphone);
        navLayout = (LinearLayout) popView.findViewById(R.id.nav);
        phoneLayout = (LinearLayout) popView.findViewById(R.id.phone);
        orderdetailsLayout = (LinearLayout) popView.findViewById(R.id.orderdetails);
        popwindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        popwindow.setAnimationStyle(R.style.AnimationFade);
        popwindow.setOutsideTouchable(false);
        popwindow.setFocusable(true);
        userphoneView.setText(userphone);
        // Shows the popup at once below the title-bar button, labelled with the collapse text.
        if (btn_seetaskBtn != null) {
            btn_seetaskBtn.setText(R.string.shouqi);
            popwindow.showAsDropDown(btn_seetaskBtn);
        }
        // Toggles the same popup instance; the label always names the next action.
        btn_seetaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popwindow.isShowing()) {
                    btn_seetaskBtn.setText(R.string.seetask);
                    popwindow.dismiss();
                } else {
                    btn_seetaskBtn.setText(R.string.shouqi);
                    popwindow.showAsDropDown(v);
                }
            }
        });
        // Keeps the label in step when the popup closes any other way than through the button.
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() { //弹出菜单消失时恢复按钮文字
                btn_seetaskBtn.setText(R.string.seetask);
            }
        });

        //终点搜索框
        et_zhongView.addTextChangedListener(new TextWatcher() {
            private ArrayAdapter<String> adapter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every change searches for the whole text in the box, not only the changed part.
                searchButtonProcess(et_zhongView, s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        navLayout.setOnClickListener(this); // 导航到
        phoneLayout.setOnClickListener(this); // 联系电话
        orderdetailsLayout.setOnClickListener(this);//显示订单详情
        et_qiView.setText(uplocation);
        // The watcher is already attached, so prefilling a known destination below fires a search
        // straight away once the driver's position is known.
        if (TextUtils.isEmpty(downlocation) || "null".equals(downlocation)) {
            showCustomToast(getString(R.string.downpleaseinput));
        } else {
            et_zhongView.setText(downlocation);
            // Puts the cursor after the prefilled text.
            et_zhongView.setSelection(downlocation.length());
            showCustomToast(getString(R.string.selectdownlocation));
        }
    }

    /**
     * 响应POI搜索按钮
     *
     * @param v
     */
    private void searchButtonProcess(final EditText v, CharSequence cs) {
        // Zero means no fix has arrived yet; searching waits until one has.
        if (mylng == 0 || mylat == 0) {
            return;
        }
        // The search request is made on a background thread, and its result comes back through
        // onGetPoiResult.
        new Thread() {
            public void run() {
                Log.e("lyyo", "city2: " + city);
                // Without a city from the listener or from reverse geocoding, nothing is searched.
                if (!TextUtils.isEmpty(city)) {
                    mPoiSearch.searchInCity(new PoiCitySearchOption()
                            .city(city).keyword(v.getText().toString()));
                }
            }
        }.start();
    }

    /**
     * Starts GpsService by explicit class, both after a successful start and when a running task
     * is reopened.
     */
    private void startService() {
        Intent intent = new Intent();
        intent.setClass(context, GpsService.class);
        startService(intent);
    }

    /**
     * Stops GpsService after a successful end, and in onDestroy while status is "start".
     */
    private void stopService() {
        Intent intent = new Intent();
        intent.setClass(context, GpsService.class);
        stopService(intent);
    }

    /**
     * Posts the driver's position and the task id to START_CAR_URL; the reply goes to
     * postFormComplete, which reads flag to treat it as a start.
     */
    private void startTask() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("longitude", mylng + "");
        reqParmMap.put("latitude", mylat + "");
        reqParmMap.put("id", id);
        reqParmMap.put("startwatch", "");
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(context, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.START_CAR_URL, reqParmMap);
    }

    /**
     * Ends with the car position rather than the driver's; startAndEndTask fills carlat/carlng
     * first, falling back to the stored value and then to the driver's position.
     */
    private void endTask() {
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("longitude", carlng + "");
        reqParmMap.put("latitude", carlat + "");
        reqParmMap.put("id", id);
        reqParmMap.put("endwatch", "");
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(context, null);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(this);
        commAsyncTask.execute(Constant.END_CAR_URL, reqParmMap);
    }

    /**
     * 出车、结束按钮
     * 根据不同状态进行操作
     */
    private void startAndEndTask() {
        // A running task gets an end confirmation; an empty, waiting or ended task gets a start
        // confirmation; any other status does nothing.
        if ("start".equals(status)) {
            String app_name_tip = ActivityUtils.getStringXmlValue(context, R.string.app_name_tip);
            String message = ActivityUtils.getStringXmlValue(context, R.string.jiaochenow);
            String str_sure = ActivityUtils.getStringXmlValue(context, R.string.dialog_ok);
            String str_cancle = ActivityUtils.getStringXmlValue(context, R.string.cancel);
            ActivityUtils.getBuilderSubmit((Activity) context, app_name_tip, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // Zero means no broadcast has arrived; the stored car position is
                            // tried next, then the driver's own position.
                            if (carlat == 0 || carlng == 0) {
                                carlat = locationSp.getFloat("carlat", (float) 0.0);
                                carlng = locationSp.getFloat("carlng", (float) 0.0);
                                if (carlat == 0 || carlng == 0) {
                                    carlat = mylat;
                                    carlng = mylng;
                                }
                            }
                            if (carlat != 0 && carlng != 0) {
                                // flag must be false before the request so that the reply is
                                // handled as an end.
                                flag = false;
                                endTask();
                            } else {
                                showCustomToast(getString(R.string.locationnowing));
                            }
                        }
                    }

                    , new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }
                    , str_sure, str_cancle, message
                    , 2);
        } else if (TextUtils.isEmpty(status) || "waitstart".equals(status) || "end".equals(status)) {
            String app_name_tip = ActivityUtils.getStringXmlValue(context, R.string.app_name_tip);
            String message = ActivityUtils.getStringXmlValue(context, R.string.kaichenow);
            String str_sure = ActivityUtils.getStringXmlValue(context, R.string.dialog_ok);
            String str_cancle = ActivityUtils.getStringXmlValue(context, R.string.cancel);
            ActivityUtils.getBuilderSubmit((Activity) context, app_name_tip, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            // Starting needs a driver fix; without one the driver is told that
                            // location is still in progress.
                            if (mylat != 0 && mylng != 0) {
                                // flag is set true before posting so that postFormComplete handles
                                // the reply as a start.
                                flag = true;
                                startTask();
                            } else {
                                showCustomToast(getString(R.string.locationnowing));
                            }
                        }
                    }
                    , new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }
                    , str_sure, str_cancle, message
                    , 3);
        }
    }


    /**
     * Opens the dialer with the passenger's number filled in; the user still places the call.
     */
    private void call() {
        intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + userphone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //-----------------Baidu Navi-----------begin
    public String getSdcardDir() {
        // Returns null when external storage is not mounted, which makes initDirs report false and
        // skips navigation setup.
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Creates the "careasydriver" folder under external storage if it is missing, and reports true
     * whenever a storage path was found.
     */
    private boolean initDirs() {
        boolean result = false;
        mSDCardPath = getSdcardDir();
        if (mSDCardPath != null) {
            File f = new File(mSDCardPath, "careasydriver");
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 初始化导航的自动校验授权
     */
    private void initNavi() {
        // Initialises the navigation SDK with the storage path and folder from initDirs; TTS start
        // and end messages go to ttsHandler.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, "careasydriver", new BaiduNaviManager.NaviInitListener() {

            @Override
            public void onAuthResult(int status, String msg) {
                Log.e("lyyo", "status: " + status);
                // Status 0 counts as successful authorisation; the outcome text is kept in
                // Constant.authinfo.
                if (0 == status) {
                    Constant.authinfo = "key校验成功!";
                } else {
                    Constant.authinfo = "key校验失败, " + msg;
                }
                TaskExecuteActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void initSuccess() {
                // Navigation preferences are applied only after initialisation succeeds.
                initSetting();
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initFailed() {
            }
        }, null, ttsHandler, null);
    }

    /**
     * 处理导航语音播报开始、结束的消息
     */
    @SuppressLint("HandlerLeak")
    private Handler ttsHandler = new Handler() {
        // Message 1 marks TTS playback start and 2 its end; any other value is ignored.
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                case 1:
                    showToastMsg("Handler : TTS play start");
                    break;
                case 2:
                    showToastMsg("Handler : TTS play end");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置导航界面将会显示的信息,有默认值，可不设
     */
    private void initSetting() {
        BNaviSettingManager.setDayNightMode(2); //设置昼夜模式
        BNaviSettingManager.setShowTotalRoadConditionBar(1); //设置全程路况条显示
        BNaviSettingManager.setVoiceMode(1); //设置语音播报模式
        BNaviSettingManager.setPowerSaveMode(2); //设置省电设置
        BNaviSettingManager.setRealRoadCondition(1); //设置实时路况
    }

    public void showToastMsg(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Route-planning callback that holds the start node so it can be handed to the guidance
     * screen.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        /**
         * Opens BNGuideActivity with the start node under "routePlanNode" and closes the loading
         * dialog that nav showed.
         */
        @Override
        public void onJumpToNavigator() {
            Log.e("lyyo", "jump");
            Intent intent = new Intent(context, BNGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
            ActivityUtils.cancelDiaolg();
        }

        /**
         * Closes the loading dialog so the screen is not left covered after a failed plan.
         */
        @Override
        public void onRoutePlanFailed() {
            ActivityUtils.cancelDiaolg();
        }
    }

    /**
     * Needs a destination chosen by POI search; it shows a loading dialog and plans the route off
     * the main thread, and only if the navigation SDK has finished initialising.
     */
    private void nav() {
        if (zhonglatlng != null) {
            Log.e("lyyo", "begin onPostExecute");
            ActivityUtils.showDialog(context, getString(R.string.loadingnow));
            new Thread() {
                public void run() {
                    if (BaiduNaviManager.isNaviInited()) {
                        Log.e("lyyo", "begin onPostExecuted");
                        routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
                    }
                }
            }.start();
        } else {
            Toast.makeText(context, getString(R.string.locationcar), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 导航<br/>
     *
     * @param coType : GCJ02 国测局坐标系；BD09LL 百度经纬度坐标系；BD09 百度墨卡托坐标系；WGS84 GPS经纬度坐标系
     */
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        // Only the BD09LL case builds nodes; for any other coordinate type both stay null and
        // nothing is launched.
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        Log.e("lyyo", "routeplanToNavi");
        switch (coType) {
            case BD09LL: {
                // The start is the driver's last fix labelled with startaddress; the end is
                // labelled with whatever text is in the destination box.
                sNode = new BNRoutePlanNode(mylng, mylat, startaddress, null, coType);
                eNode = new BNRoutePlanNode(zhonglatlng.longitude, zhonglatlng.latitude, et_zhongView.getText().toString(), null, coType);
                break;
            }
            default:
                break;
        }

        if (sNode != null && eNode != null) {
            Log.e("lyyo", "routeplanToNavi : " + eNode);
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // Plans a route over the two-node list; DemoRoutePlanListener then opens guidance or
            // closes the dialog.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    //-----------------Baidu Navi-----------end

    private void showOrderStatus(TaskBean taskBean) {
        // Fills a dialog with the task's display fields; the car picture is loaded through
        // ImageLoader only when a URL exists, and otherwise the layout's own image stays.
        View submitDialogView = View.inflate(context, R.layout.car_easy_driver_ordertails_dilog, null);
        final Dialog submitDialog = ActivityUtils.showDialogByView2(context,
                submitDialogView, getString(R.string.orderdetails));
        TextView sn_nameView = (TextView) submitDialog.findViewById(R.id.sn_name);
        ImageView carimgView = (ImageView) submitDialog.findViewById(R.id.carimg);
        TextView carno_nameView = (TextView) submitDialog.findViewById(R.id.carno_name);

        TextView usercartimeView = (TextView) submitDialogView.findViewById(
                R.id.usercartime);
        TextView usercarpersonView = (TextView) submitDialogView.findViewById(
                R.id.usercarperson);
        TextView userpersonphoneView = (TextView) submitDialogView.findViewById(
                R.id.userpersonphone);
        TextView upplaceView = (TextView) submitDialogView.findViewById(
                R.id.upplace);
        TextView downplaceView = (TextView) submitDialogView.findViewById(
                R.id.downplace);
        TextView userpersondeptView = (TextView) submitDialogView.findViewById(
                R.id.userpersondept);
        TextView userpersonnumView = (TextView) submitDialogView.findViewById(
                R.id.userpersonnum);
        TextView usercardayView = (TextView) submitDialogView.findViewById(
                R.id.usercarday);
        TextView beizhuView = (TextView) submitDialogView.findViewById(
                R.id.beizhu);
        Button confirm_button = (Button) submitDialogView.findViewById(
                R.id.confirm_button);

        sn_nameView.setText(taskBean.getSn());
        String carpic = taskBean.getCarpic();
        if (!TextUtils.isEmpty(carpic)) {
            imageLoad.displayImage(carpic, carimgView, options);
        }
        carno_nameView.setText(taskBean.getCarno());

        // The start time is held as a long and formatted by DateUtils.
        usercartimeView.setText(DateUtils.getFormatFromLong(taskBean.getStartusetime()));
        usercarpersonView.setText(taskBean.getUseperson());
        userpersonphoneView.setText(taskBean.getUsepersonphone());
        upplaceView.setText(taskBean.getUpplace());
        downplaceView.setText(taskBean.getDownplace());
        userpersondeptView.setText(taskBean.getOrgan());
        userpersonnumView.setText(taskBean.getRenshu());
        usercardayView.setText(taskBean.getDays());
        beizhuView.setText(taskBean.getBeizu());
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭dialog
                submitDialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // This local id is the clicked view's id and hides the task id field inside this method.
        int id = v.getId();
        switch (id) {

            case R.id.btn_title_back:
                finish();
                break;
            case R.id.phone:
                //打开拨号界面
                call();
                break;
            case R.id.nav:
                //百度地图导航，导航到（标记的目的地）
                nav();
                break;
            case R.id.orderdetails:
                //查看订单详情
                if (weakReference.get() != null) {
                    showOrderStatus(weakReference.get());
                }
                break;
            case R.id.driverstatus:
                //在status为start状态下，变为结束，开始车辆任务
                startAndEndTask();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Log.e("lyyo", "ondestory");
        // Drops pending delayed popup and service messages so they cannot run on a destroyed
        // screen.
        mHandler.removeCallbacksAndMessages(null);
        // Only this screen's listener is removed from the shared tracker before the tracker is
        // stopped.
        locService.unregisterListener(listener); // 注销掉监听
        locService.stop(); // 停止定位服务
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mSearch.destroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        // Clears the static overlay references that all instances share.
        if (qi_option != null) {
            qi_option = null;
        }
        if (zhong_option != null) {
            zhong_option = null;
        }
        if (car_option != null) {
            car_option = null;
        }
        if (carmarker != null) {
            carmarker = null;
        }
        if (qimarker != null) {
            qimarker = null;
        }
        unregisterReceiver();
        //关闭定位服务
        if (!TextUtils.isEmpty(status) && !"null".equals(status) && "start".equals(status)) {
            // Reached only while the task is still running; after a successful end,
            // postFormComplete has already stopped the service and changed status.
            stopService();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's resume and pause passed on to it.
        mMapView.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        StatService.onPause(this);
    }

    /**
     * Static visibility flag that mHandler reads before showing the popup.
     */
    private static boolean active = false;

    @Override
    protected void onStart() {
        Log.e("lyyo", "onStart");
        active = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.e("lyyo", "onStop");
        active = false;
        super.onStop();
    }

    /**
     * The first POI of a successful search becomes the destination: the old destination marker is
     * removed, a new one is placed and the map is centred on it.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        //获取POI检索结果
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            // A null or not-found result only shows a toast and leaves any earlier destination in
            // place.
            showCustomToast(getString(R.string.noresult));
            return;
        }
        Log.e("lyyo", "onGetPoiResult begin if");
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            Log.e("lyyo", "onGetPoiResult: " + result.getAllPoi());
            if (result != null
                    && result.getAllPoi() != null
                    && result.getAllPoi().size() != 0) {
                if (zhongmarker != null) {
                    zhongmarker.remove();
                }
                zhonglatlng = result.getAllPoi().get(0).location;
                if (zhonglatlng != null) {
                    Log.e("lyyo", "onGetPoiResult zhonglatlng " + zhonglatlng.latitude + " - " + zhonglatlng.longitude);
                    zhong_option = new MarkerOptions().position(zhonglatlng).icon(zhongmark);
                    zhongmarker = (Marker) mBaiduMap.addOverlay(zhong_option);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(zhonglatlng));
                }
            }

            Log.e("lyyo", "onGetPoiResult end ");
            return;
        }
        // Builds a message that lists each suggested city followed by a comma, then the
        // search-result string.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市找不到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += getString(R.string.searchresult);
            showCustomToast(strInfo);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Refreshes city and the start address after each reverse-geocode request from the fix
     * handling; a failed lookup keeps the values from the listener.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showCustomToast(getString(R.string.noresult));
            return;
        }
        city = result.getAddressDetail().city;
        startaddress = result.getAddress();
        Log.e("lyyo", "city onreverse: " + city);
    }

    /**
     * Shows the place's name and address on success.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        //获取Place详情页检索结果
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            showCustomToast(getString(R.string.noresult));
        } else {
            showCustomToast(result.getName() + ": " + result.getAddress());
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Keeps only suggestions that have a key and gives the destination box a new dropdown
        // adapter built from them.
        if (res != null && res.getAllSuggestions() != null) {
            suggest = new ArrayList<String>();
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                if (info.key != null)
                    suggest.add(info.key);
            }
            sugAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, suggest);
            et_zhongView.setAdapter(sugAdapter);
            sugAdapter.notifyDataSetChanged();
        }
    }

    private LatLonBroadcastReciver latLonBroadcastReciver;

    /**
     * Handles car positions sent on the app's own action: both extras arrive as strings, are
     * parsed to doubles, saved to location.xml for later end requests, and drawn as the car
     * marker.
     */
    private class LatLonBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are parsed directly, so the broadcast must carry both latitude and
            // longitude.
            if (intent != null && intent.getAction().equals("com.obvoto.careasy.action")) {
                carlat = Double.parseDouble(intent.getStringExtra("latitude"));
                carlng = Double.parseDouble(intent.getStringExtra("longitude"));
                locationEd.putFloat("carlat", (float) carlat);
                locationEd.putFloat("carlng", (float) carlng);
                // commit writes at once, so the stored car position is on disk before the marker
                // is drawn.
                locationEd.commit();
                carpoint = new LatLng(carlat, carlng);
                if (carmarker != null) {
                    carmarker.remove();
                }
                car_option = new MarkerOptions().position(carpoint).icon(carmark);
                carmarker = (Marker) mBaiduMap.addOverlay(car_option);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(carpoint));
            }
        }
    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // flag was set by the confirmation dialog just before the request, so it decides whether
        // this reply belongs to a start or an end.
        if (flag) {
            String result = (String) resultMap.get("result");
            String message = (String) resultMap.get("message");
            if ("success".equals(result)) {
                //调取服务 开启定位
                startService();

                // Saves the start position under "user_info_car", the same store initIntent reads
                // to restore the start marker when the task is reopened.
                HashMap<String, String> qi_locationMap = new HashMap<String, String>();
                qi_locationMap.put("longitude", mylng + "");
                qi_locationMap.put("latitude", mylat + "");
                ActivityUtils.addSharedPreferencesData(context, qi_locationMap, "user_info_car");

                //停止当前的定位
                locService.stop();

                // The local status now matches the server, so the next button press offers to end
                // the task.
                status = "start";
                driverstatusBtn.setBackgroundResource(R.drawable.car_easy_driver_endnow);
                driverstatusBtn.setText(R.string.endstrnow);
                ActivityUtils.toast((Activity) context, message);
                //发送广播改变列表状态
                Intent intent = new Intent("com.obvoto.careasy.taskstart.action");
                intent.putExtra("status", "start");
                intent.putExtra("id", id);
                sendBroadcast(intent);
            } else if ("fail".equals(result)) {
                // A "fail" result only shows the server message and leaves status unchanged; any
                // other result shows nothing.
                ActivityUtils.toast((Activity) context, message);
            }
        } else {
            String result = (String) resultMap.get("result");
            String message = (String) resultMap.get("message");
            if ("success".equals(result)) {
                //调取服务 关闭定位
                stopService();

                status = "end";
                driverstatusBtn.setBackgroundResource(R.drawable.car_easy_driver_startnow);
                driverstatusBtn.setText(R.string.startstrnow);
                ActivityUtils.toast((Activity) context, message);
                //发送广播改变列表状态
                Intent intent = new Intent("com.obvoto.careasy.taskend.action");
                intent.putExtra("id", id);
                sendBroadcast(intent);

                // The screen closes after a successful end.
                finish();
            } else if ("fail".equals(result)) {
                ActivityUtils.toast((Activity) context, message);
            }
        }
    }
}
