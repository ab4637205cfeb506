/*
 * Shows one driver task on a Baidu map and lets the driver start it with a meter reading, end it
 * with a meter reading and signature, or reassign it. The task arrives as a parcelable in the
 * launch extras, and its status decides whether the main button starts or ends the task. The
 * shared isEnding flag tells the single HTTP result callback whether a reply belongs to a start or
 * an end request. Phone fixes come from the application's location tracker through a smoothing
 * filter and the main handler. Car positions come from a bound GPS service callback and from an
 * in-app broadcast, and both are written to location.xml. A successful start binds the GPS service
 * and broadcasts the new state; a successful end stops the service, opens a follow-up screen,
 * broadcasts and finishes.
 */
package com.obvoto.careasy.activity.yichun;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.activity.DriverTaskEndTraceConfirmActivity;
import com.obvoto.careasy.adapter.ScheduleStationAdapter;
import com.obvoto.careasy.bean.ScheduledBusLineModel;
import com.obvoto.careasy.bean.TaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.service.GpsService;
import com.obvoto.careasy.utils.CommonUtils;
import com.obvoto.careasy.utils.CoordinateUtils;
import com.obvoto.careasy.utils.DateUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.FileUtils2;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.location.LocationTracker;
import com.obvoto.careasy.utils.location.LocationWeights;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.WritePaintView1;
import com.obvoto.careasy.view.alertdialog.AlertAnimations;
import com.obvoto.careasy.view.alertdialog.AlertDialogView;
import com.obvoto.careasy.view.alertdialog.SuccessTickView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 司机任务执行页面
 */
public class TaskExecuteYiChunActivity extends BaseActivity implements ServiceConnection, View.OnClickListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener, HttpRequestTask.ResultCallback {
    // 上下文
    private Context context = this;

    // 最近位置缓存
    private LinkedList<LocationRecord> locationHistory = new LinkedList<LocationRecord>();
    // 当前GPS位置相关的变量
    private double myLat = 0d;
    /**
     * Together with myLat above, this holds the latest phone fix after filtering. Zero in either
     * field is treated as unknown: searchPoi and restoreCarPosition test for it, and the end and
     * reassign paths fall back to these values only when no car position is known. submitStart
     * sends these phone coordinates, not the car's.
     */
    private double myLng = 0d;
    // 当前位置车辆
    private static Marker currentCarMarker;
    // 车辆当前的位置
    private double carLat = 0d;
    /**
     * Together with carLat, this holds the car position pushed by the GPS service callback or by
     * TaskActionReceiver. End and reassign requests send these values. When either is zero, the
     * code first loads carlat/carlng from location.xml and then, if still zero, copies the phone
     * fix.
     */
    private double carLng = 0d;
    // 车辆当前位置显示
    private LatLng carLatLng;
    // 搜索目的地
    private static Marker poiMarker;
    // 起点
    private static Marker startMarker;
    // 覆盖物选项
    private static OverlayOptions startMarkerOptions;
    // 覆盖物选项
    private static OverlayOptions poiMarkerOptions;
    // 覆盖物选项
    private static OverlayOptions carMarkerOptions;
    // 搜索结果坐标
    private LatLng poiLatLng;
    // 地图显示组件
    private MapView mapView;
    /**
     * The map instance is taken from mapView in initMap. Every marker in this screen is added to
     * it through addOverlay.
     */
    private BaiduMap mBaiduMap;
    /**
     * Each icon is decoded once in initMap and reused for every marker. This one marks the start
     * or current phone position; mBitmapOthers marks the first POI search hit, and mBitmapCar
     * marks the car.
     */
    private BitmapDescriptor mBitmapUp;
    private BitmapDescriptor mBitmapOthers;
    private BitmapDescriptor mBitmapCar;
    // 定位服务
    private LocationTracker locationTracker;
    // 任务更新接受者广播
    private TaskActionReceiver taskReceiver;
    //存放自动补齐的地点名的集合
    private List<String> suggestions;

    // 地理反编码相关的变量
    private GeoCoder mGeoCoder = null;
    /**
     * The three search engines are created in initMap and destroyed in onDestroy. Their results
     * come back through this activity's listener methods: onGetPoiResult, onGetSuggestionResult
     * and onGetReverseGeoCodeResult.
     */
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * True once a start has been submitted, or when the task opened in the "start" state. onResult
     * branches on this flag to read a reply as a start or an end, so it must be set before each
     * request: the start dialog sets it to true before submitStart, and the end dialog sets it to
     * false before submitEnd. The popup shows the reassign controls only while it is true.
     */
    private boolean isEnding = false;
    /**
     * Static flag, set in onStart and cleared in onStop. The delayed handler message shows the
     * task popup only while this flag is true.
     */
    private static boolean isVisible = false;
    // 当前城市
    private String city;

    /**
     * pendingAddress is declared here; no code shown in this class reads or writes it.
     */
    private String pendingAddress = null;

    //图片加载
    private ImageLoader imageLoader;
    /**
     * Built in initMap. It shows the driver car icon while an image loads, for an empty URL and on
     * failure, and caches images in memory and on disk. Both detail dialogs use it.
     */
    private DisplayImageOptions imageoptions = null;

    // 页面弹出框
    private View popupView;
    /**
     * The popup and all of its child views exist only after showPopupWindow has run. Until then
     * endAutoComplete is null and the see-task button has no click listener.
     */
    private PopupWindow popupWindow;
    /**
     * Assigned in showPopupWindow just before inflating the popup layout.
     */
    private LayoutInflater layoutInflater;

    // 起始地点
    private TextView startAddressView;
    // 终点
    private AutoCompleteTextView endAutoComplete;
    // 用车人电话
    private TextView userPhoneView;
    // 订单详情文字
    private TextView orderTextView;
    // 进行导航
    private LinearLayout navLayout;
    // 进行拨打电话
    private LinearLayout phoneLayout;
    // 查看订单详情
    private LinearLayout orderDetailsLayout;
    // 改派提示
    private View gaipaiHintView;
    // 改派操作
    private LinearLayout gaipaiLayout;

    /**
     * restoreCarPosition sets this to true while zooming to 12. The first location update that
     * finds it true clears it and zooms to 17, so that zoom step happens once per setting.
     * onDestroy resets it to false.
     */
    private boolean firstFixDone = false;
    /**
     * The text address is overwritten both by the location listener and by each reverse-geocode
     * result, so it holds whichever of the two arrived last.
     */
    private String address;
    // 传入的参数
    private Intent intent;
    /**
     * The launch extras carry the "taskBean" parcelable and the "isgaipai", "taskFlag" and
     * "isinputwatch" strings.
     */
    private Bundle extras;
    /**
     * Starts out showing the feedback string. handleIntent replaces it with "No." followed by the
     * task serial number.
     */
    private TextView titleView;
    // 查看任务
    private Button seeTaskButton;
    // 司机到位任务状态
    private Button driverStatusButton;
    /**
     * The task id is sent as "id" in every start, end and reassign request and in the start and
     * end broadcasts.
     */
    private String taskId;
    // 临时一次任务对象
    private WeakReference<TaskBean> taskBeanRef;
    // 下车地点
    private String downPlace;
    // 上车地点
    private String upPlace;
    // 任务状态
    private String taskStatus;
    // 用车人电话
    private String userPhone;
    // 所属区域
    private String areaId;
    // 开始码表
    private String startWatch;
    // 结束码表
    private String endWatch;
    // 任务列表标记
    private String taskFlag;
    // 是否是改派任务
    private String isGaipai;
    // 结束是否是补交里程
    private String isInputWatch;
    // 电话图标
    private ImageView telImage;
    //车辆牌照和单位编号
    private String carNo, orgNo;
    // 定位share存取
    private SharedPreferences locationPrefs;
    /**
     * One editor is shared for location.xml. The service callback and the broadcast receiver both
     * write carlat/carlng through it. restoreCarPosition, the end dialog and fetchAddress read
     * those values back as the fallback car position.
     */
    private SharedPreferences.Editor prefsEditor;
    // 服务是否已绑定
    private boolean serviceBound = false;

    /**
     * The order of calls in onCreate matters. initActionBar must run before handleIntent, which
     * writes titleView. initMap creates locationTracker, mGeoCoder and locationPrefs, which
     * handleIntent and restoreCarPosition both use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_taskexecute);
        initActionBar();
        initMap();
        handleIntent();
        registerTaskReceiver();
        restoreCarPosition();
    }

    //恢复车的位置信息
    private void restoreCarPosition() {
        // The coordinates are stored as floats and widened here; 0 is returned when nothing has
        // been saved yet. On a first run both values come back 0, and the map is not moved.
        myLat = (double) locationPrefs.getFloat("carlat", 0f);
        myLng = (double) locationPrefs.getFloat("carlng", 0f);
        // Because initMap has just set zoom 17, this call overrides it with zoom 12. The handler
        // later zooms back to 17 on the first fix that sees this flag set.
        if (!firstFixDone) {
            firstFixDone = true;
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().zoom(12f).build()));
        }

        // The map is centred only when both values are non-zero, because zero is the "nothing
        // saved" marker. This writes myLat/myLng, so a saved car position also acts as the phone
        // position until the first fix arrives.
        if (myLat != 0d && myLng != 0d) {
            LatLng point = new LatLng(myLat, myLng);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
        }
    }

    private void initActionBar() {
        // The title and back button are taken from a custom action bar view. The back button is
        // routed to onClick. The see-task button gets its listener later, in showPopupWindow.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_taskexecute_title);
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.feedback));
        seeTaskButton = (Button) actionBar.getCustomView().findViewById(R.id.btn_seetask);
        Button backView = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backView.setOnClickListener(this);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * 初始化地图控件
     */
    private void initMap() {

        // areaId decides the traffic layer below. orgNo is later passed to the GPS service as
        // "organno".
        SharedPreferences sp = DialogUtils.getPreferences(TaskExecuteYiChunActivity.this, "user_info_car");
        areaId = sp.getString("areaid", "");
        orgNo = sp.getString("orgnano", "");
        mBitmapUp = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_qi);
        mBitmapOthers = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_zhong);
        mBitmapCar = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_task_driver);
        driverStatusButton = (Button) findViewById(R.id.driverstatus);
        mapView = (MapView) findViewById(R.id.bmapView);
        // 显示缩放控件
        mapView.showZoomControls(true);
        // 不显示比例尺
        mapView.showScaleControl(false);
        mBaiduMap = mapView.getMap();
        mBaiduMap.clear();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // The traffic layer is switched on only for this one exact area id. Any other value,
        // including an empty one, leaves it off.
        if (!TextUtils.isEmpty(areaId) && areaId.equals("0100102109103")) {
            //设置地图交通拥堵情况
            mBaiduMap.setTrafficEnabled(true);
        } else {
            mBaiduMap.setTrafficEnabled(false);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(17f).build()));

        // The tracker is shared through the application object, so this screen registers and
        // unregisters only its own listener. It is stopped when a task is running, after a
        // successful start, and in onDestroy.
        locationTracker = ((CarEasyApplication) this.getApplication()).locationTracker;
        // 注册定位监听
        locationTracker.registerListener(locationListener);
        Log.e("lyyo", "initview: locservice start");
        locationTracker.start();
        // 初始化搜索引擎
        mPoiSearch = PoiSearch.newInstance();
        //设置poi检索监听者
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // 初始化建议搜索服务
        mSuggestionSearch = SuggestionSearch.newInstance();
        //为SuggestionSearch对象设置监听器
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // 初始化搜索模块，注册事件监听
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        // 存放经纬度的文件
        locationPrefs = this.getSharedPreferences("location.xml", Context.MODE_PRIVATE);
        prefsEditor = locationPrefs.edit();
        driverStatusButton.setOnClickListener(this);
        // 延时恢复车辆位置
        Message message = new Message();
        message.what = ApiConstants.MSG_RESTORE_CAR_POSITION;
        mainHandler.sendMessageDelayed(message, 1800L);
        //图片加载配置
        ImageLoader.getInstance();
        imageLoader = ImageLoader.getInstance();
        imageoptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.car_easy_driver_caricon)
                .showImageForEmptyUri(R.mipmap.car_easy_driver_caricon)
                .showImageOnFail(R.mipmap.car_easy_driver_caricon).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0)).build();

    }

    private void handleIntent() {
        // Without an intent or extras nothing is read. In that case taskStatus stays null, which
        // every later check treats as a task not yet started.
        intent = getIntent();
        if (null != intent) {
            extras = intent.getExtras();
            if (null != extras) {
                // 获取正在执行任务的信息
                TaskBean taskBean = extras.getParcelable("taskBean");
                // 判断是否是改派进入
                isGaipai = extras.getString("isgaipai");
                // 判断是否是用车调度
                taskFlag = extras.getString("taskFlag");
                // 任务是否是补填写码表 :是否是预约任务点击补录码表
                isInputWatch = extras.getString("isinputwatch");
                System.out.println("taskFlag: " + taskFlag);
                // Only a weak reference is kept. showOrderDialog and the fee-screen launch in
                // onResult call get() and may receive null if the bean has been collected.
                taskBeanRef = new WeakReference<TaskBean>(taskBean);
                // 上车点
                upPlace = taskBean.getUpplace();
                // 下车点
                downPlace = taskBean.getDownplace();
                // 任务状态
                taskStatus = taskBean.getStatus();
                // 任务ID
                taskId = taskBean.getId();
                // 用车人电话
                userPhone = taskBean.getUsepersonphone();
                // 开始码表
                startWatch = taskBean.getStartwatch();
                // 车牌照
                carNo = taskBean.getCarno();
                // A literal "null" string for the start meter is turned into an empty string, so
                // meter dialogs open with an empty field instead of that text.
                if ("null".equals(startWatch)) {
                    startWatch = "";
                }
                titleView.setText("No." + taskBean.getSn());
                // An empty status, "waitstart" or "end" puts the button into start mode. "start"
                // takes the next branch. Any other value leaves the button as the layout defines
                // it, with isEnding false.
                if (TextUtils.isEmpty(taskStatus) || "waitstart".equals(taskStatus) || "end".equals(taskStatus)) {
                    // 任务未开始或已结束
                    isEnding = false;
                    driverStatusButton.setBackgroundResource(R.drawable.car_easy_driver_startnow);
                    driverStatusButton.setText(R.string.startstrnow);
                } else if (!TextUtils.isEmpty(taskStatus) && !"null".equals(taskStatus) && "start".equals(taskStatus)) {
                    // 正在执行的任务
                    SharedPreferences userInfo = DialogUtils.getPreferences(this.context, "user_info_car");
                    // These are the phone coordinates that onResult saved into user_info_car when
                    // the task was started. They let the start marker be redrawn when the screen
                    // reopens.
                    final String mylngstr = userInfo.getString("longitude", "");
                    final String mylatstr = userInfo.getString("latitude", "");
                    Log.e("lyyo", "mylngstr: " + mylngstr + " mylatstr: " + mylatstr);
                    // Only when both saved strings are present is the start marker rebuilt and a
                    // reverse geocode issued, which fills city. The tracker is then stopped so
                    // that live fixes do not move this marker.
                    if (!TextUtils.isEmpty(mylatstr) && !TextUtils.isEmpty(mylngstr)) {
                        //构建Marker图标
                        myLat = Double.parseDouble(mylatstr);
                        myLng = Double.parseDouble(mylngstr);
                        LatLng point = new LatLng(myLat, myLng);
                        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(point));
                        //构建MarkerOption,用于在地图上添加Marker
                        startMarkerOptions = new MarkerOptions().position(point).icon(mBitmapUp);
                        // clear() drops every overlay on the map. The static marker is also
                        // removed so that no stale reference survives from an earlier screen.
                        mBaiduMap.clear();
                        if (startMarker != null) {
                            startMarker.remove();
                        }
                        //在地图上添加Marker，并显示
                        startMarker = (Marker) mBaiduMap.addOverlay(startMarkerOptions);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                        locationTracker.stop();
                    }
                    isEnding = true;
                    driverStatusButton.setBackgroundResource(R.drawable.car_easy_driver_endnow);
                    driverStatusButton.setText(R.string.endstrnow);
                    // 启动后台服务
                    Message message = new Message();
                    message.what = ApiConstants.MSG_BIND_GPS_SERVICE;
                    mainHandler.sendMessageDelayed(message, 1800L);

                }
            }
        }
    }

    // 任务广播注册
    private void registerTaskReceiver() {
        // 接受任务消息
        IntentFilter taskFilter = new IntentFilter();
        // The receiver listens for one in-app action. On API 33 and later it is registered as not
        // exported. It must be unregistered in onDestroy, which this class does.
        taskFilter.addAction("com.obvoto.careasy.action");
        taskReceiver = new TaskActionReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(taskReceiver, taskFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(taskReceiver, taskFilter);
        }
    }

    // 任务广播取消注册
    private void unregisterTaskReceiver() {
        // 注销广播
        unregisterReceiver(taskReceiver);
    }

    // 处理位置滤波的算法
    private Bundle filterLocation(BDLocation location) {
        // Smooths a fix against recent history. The passed location may be changed in place, and
        // the same object is then stored and sent to the handler. The returned bundle carries
        // "iscalculate" as 1 when averaging happened and 0 otherwise.
        Bundle filterResult = new Bundle();
        // The first two fixes are only recorded, since a speed estimate needs earlier points.
        if (locationHistory.isEmpty() || locationHistory.size() < 2) {
            LocationRecord record = new LocationRecord();
            record.location = location;
            record.timeMillis = System.currentTimeMillis();
            filterResult.putInt("iscalculate", 0);
            locationHistory.add(record);
        } else {
            // When six records are present, the oldest is dropped before scoring. The loop below
            // therefore sees at most five records and uses indexes 0 to 4 of
            // LocationWeights.WEIGHTS, which must have at least that many entries. The list holds
            // at most six records.
            if (locationHistory.size() > 5) {
                locationHistory.removeFirst();
            }
            // The sum adds, for each stored record, distance divided by elapsed milliseconds,
            // divided by 1000, times that record's weight. For example, 10 metres over 1000 ms
            // contributes 0.00001 before weighting.
            double testspeed = 0d;
            for (int i = 0; i < locationHistory.size(); i++) {
                double distance = DistanceUtil.getDistance(new LatLng(locationHistory.get(i).location.getLatitude(), locationHistory.get(i).location.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
                long timeMillis = System.currentTimeMillis() - locationHistory.get(i).timeMillis;
                testspeed += ((distance / timeMillis) / 1000d) * LocationWeights.WEIGHTS[i];
            }
            // Only a score strictly inside this band averages the new fix with the newest stored
            // fix. For example, a last longitude of 100.0 and a new one of 100.2 give 100.1. A
            // score outside the band, including Infinity or NaN from a zero elapsed time, keeps
            // the raw fix.
            if (testspeed > 0.00000999d && testspeed < 0.00005) {
                location.setLongitude((locationHistory.get(locationHistory.size() - 1).location.getLongitude() + location.getLongitude()) / 2d);
                location.setLatitude((locationHistory.get(locationHistory.size() - 1).location.getLatitude() + location.getLatitude()) / 2d);
                filterResult.putInt("iscalculate", 1);
            } else {
                filterResult.putInt("iscalculate", 0);
            }
            // The stored record holds the possibly averaged location, so later scores compare
            // against smoothed points rather than raw ones.
            LocationRecord record = new LocationRecord();
            record.location = location;
            record.timeMillis = System.currentTimeMillis();
            locationHistory.add(record);
        }
        return filterResult;
    }

    //显示popupwindow
    private void showPopupWindow() {
        // 加载布局
        layoutInflater = LayoutInflater.from(this);
        // The popup is rebuilt from its layout each time this runs, and the view fields above are
        // rebound to the new views.
        popupView = layoutInflater.inflate(R.layout.car_easy_driver_task_popupwindow, null);
        startAddressView = (TextView) popupView.findViewById(R.id.et_qi);
        endAutoComplete = (AutoCompleteTextView) popupView.findViewById(R.id.et_zhong);
        userPhoneView = (TextView) popupView.findViewById(R.id.userphone);
        orderTextView = (TextView) popupView.findViewById(R.id.ordertxt);
        navLayout = (LinearLayout) popupView.findViewById(R.id.nav);
        phoneLayout = (LinearLayout) popupView.findViewById(R.id.phone);
        orderDetailsLayout = (LinearLayout) popupView.findViewById(R.id.orderdetails);
        gaipaiHintView = (View) popupView.findViewById(R.id.showlinggaipai);
        gaipaiLayout = (LinearLayout) popupView.findViewById(R.id.gaipai);
        telImage = (ImageView) popupView.findViewById(R.id.tel);
        // 创建PopupWindow对象，指定宽度和高度
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //显示动画
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // 弹出框以外的区域不可触摸
        popupWindow.setOutsideTouchable(false);
        // 设置可以获取焦点
        popupWindow.setFocusable(true);
        // 设置ui
        userPhoneView.setText(userPhone);
        // 设置查看任务
        if (null != seeTaskButton) {
            seeTaskButton.setText(R.string.seetask);
        }
        // taskFlag "2" marks a schedule task. It changes this label, and elsewhere it selects the
        // schedule start, end and detail requests.
        if (!TextUtils.isEmpty(taskFlag) && "2".equals(taskFlag)) {
            orderTextView.setText(R.string.scheduledetails);
        } else {
            orderTextView.setText(R.string.orderdetails);
        }
        seeTaskButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles the popup. When opening, it shows a hint that depends on
                // whether a drop-off place is already known. The reassign controls are shown only
                // for a running task with isgaipai "1"; otherwise they are hidden when isEnding is
                // true and left as they are when it is false.
                if (popupWindow.isShowing()) {
                    seeTaskButton.setText(R.string.seetask);
                    popupWindow.dismiss();
                } else {
                    if (!TextUtils.isEmpty(downPlace) && !"null".equals(downPlace)) {
                        showMessage(getString(R.string.selectdownlocation));
                    } else {
                        showMessage(getString(R.string.downpleaseinput));
                    }
                    if (isEnding) {
                        if (!TextUtils.isEmpty(isGaipai) && "1".equals(isGaipai)) {
                            gaipaiHintView.setVisibility(View.VISIBLE);
                            gaipaiLayout.setVisibility(View.VISIBLE);
                        } else {
                            gaipaiHintView.setVisibility(View.GONE);
                            gaipaiLayout.setVisibility(View.GONE);
                        }
                    }
                    seeTaskButton.setText(R.string.shouqi);
                    popupWindow.showAsDropDown(v);
                }
            }
        });
        // Resets the label also when the popup is dismissed by other means, so the button text
        // matches the popup state.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                seeTaskButton.setText(R.string.seetask);
            }
        });

        // Each edit of the destination field starts a POI search in the current city. searchPoi
        // reads the field's full text rather than the changed characters.
        endAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                searchPoi(endAutoComplete, charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // 导航
        navLayout.setOnClickListener(this);
        // 电话
        phoneLayout.setOnClickListener(this);
        // 订单详情
        orderDetailsLayout.setOnClickListener(this);
        telImage.setOnClickListener(this);
        //改派操作
        gaipaiLayout.setOnClickListener(this);

        // An empty value or the literal "null" shows the placeholder string instead.
        if (!TextUtils.isEmpty(upPlace) && !"null".equals(upPlace)) {
            startAddressView.setText(upPlace);
        } else {
            startAddressView.setText(getString(R.string.nullstr));
        }
        // The watcher is already attached, so this setText also fires onTextChanged and starts a
        // POI search for the stored drop-off place. The cursor is then moved to the end of the
        // text.
        if (!TextUtils.isEmpty(downPlace) && !"null".equals(downPlace)) {
            endAutoComplete.setText(downPlace);
            endAutoComplete.setSelection(downPlace.length());
        }
    }

    //根据输入的关键字在当前城市内进行检索
    private void searchPoi(final EditText editText, final CharSequence s) {
        // The search runs only after a phone fix and a known city, on a new thread. Its result
        // arrives in onGetPoiResult. With no city yet, for example before any reverse geocode,
        // nothing is sent.
        if (myLng != 0d && myLat != 0d) {
            new Thread() {
                public void run() {
                    Log.e("lyyo", "city2: " + city);
                    if (!TextUtils.isEmpty(city)) {
                        mPoiSearch.searchInCity((new PoiCitySearchOption())
                                .city(city)
                                .keyword(editText.getText().toString()));
                    }
                }
            }.start();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to GpsService's own binder type. The callback registered below is how
        // car positions reach this screen while the service is bound.
        GpsService.GpsBinder binder = (GpsService.GpsBinder) service;
        GpsService gpsService = binder.getService();
        gpsService.setLocationCallback(new GpsService.GpsCallback() {
            @Override
            public void onLocationChanged(String lat, String lng) {
                // Both strings are parsed first. A bad value is caught by the surrounding catch,
                // before any field or marker changes.
                try {
                    carLat = Double.parseDouble(lat);
                    carLng = Double.parseDouble(lng);
                    // The car position is persisted with commit on a separate thread so disk
                    // writes stay off the caller's thread. TaskActionReceiver writes the same
                    // keys.
                    new Thread() {
                        public void run() {
                            prefsEditor.putFloat("carlat", (float) carLat);
                            prefsEditor.putFloat("carlng", (float) carLng);
                            prefsEditor.commit();
                        }
                    }.start();
                    // The previous car marker is removed before the new one is added, so only one
                    // car marker is ever on the map, and the map follows the car.
                    carLatLng = new LatLng(carLat, carLng);
                    if (currentCarMarker != null) {
                        currentCarMarker.remove();
                    }
                    carMarkerOptions = new MarkerOptions().position(carLatLng).icon(mBitmapCar);
                    currentCarMarker = (Marker) mBaiduMap.addOverlay(carMarkerOptions);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(carLatLng));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    // 开启后台服务
    private void bindGpsService() {
        // The organisation and car numbers go to the service as extras. BIND_AUTO_CREATE creates
        // the service if it is not running. The returned flag lets onDestroy unbind only when a
        // bind actually happened.
        Intent gpsIntent = new Intent();
        gpsIntent.setClass(context, GpsService.class);
        gpsIntent.putExtra("organno", orgNo);
        gpsIntent.putExtra("carno", carNo);
        serviceBound = bindService(gpsIntent, this, Context.BIND_AUTO_CREATE);
    }

    // 关闭后台服务
    private void stopGpsService() {
        // Under Android's rules, a service that is still bound keeps running after stopService
        // until it is unbound.
        Intent gpsIntent = new Intent();
        gpsIntent.setClass(context, GpsService.class);
        stopService(gpsIntent);
    }

    // 提交司机开始当前任务状态
    private void submitStart() {
        // A start request carries the phone coordinates, the task id and the meter reading typed
        // in the start dialog. Request type 0 is used, and the reply goes to this activity's
        // onResult, which reads it as a start because isEnding is already true.
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("longitude", myLng + "");
        parms.put("latitude", myLat + "");
        parms.put("id", taskId);
        parms.put("newstartwatch", startWatch);
        HttpRequestTask task = new HttpRequestTask(context, null);
        task.setRequestType(0);
        task.setResultCallback(this);
        if (!TextUtils.isEmpty(taskFlag) && "2".equals(taskFlag)) {
            task.execute(ApiConstants.URL_SCHEDULE_TASK_START, parms);
        } else {
            task.execute(ApiConstants.URL_TASK_START, parms);
        }
    }

    // 提交司机当前任务结束状态
    private void submitEnd(String filePath, boolean flag, String zhusufei) {
        // Both variants send car coordinates, the id, the end meter reading and "appHotelFee".
        // Only the signed variant, chosen by flag, adds the saved image path and the "driversign"
        // field. taskFlag "2" selects the schedule end request.
        if (flag) {
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("longitude", carLng + "");
            parms.put("latitude", carLat + "");
            parms.put("id", taskId);
            parms.put("newendwatch", endWatch);
            parms.put("image", filePath);
            parms.put("appHotelFee", zhusufei);
            parms.put("driversign", "driversign");
            HttpRequestTask task = new HttpRequestTask(context, null);
            task.setRequestType(0);
            task.setResultCallback(this);
            if (!TextUtils.isEmpty(taskFlag) && "2".equals(taskFlag)) {
                task.execute(ApiConstants.URL_SCHEDULE_TASK_END, parms);
            } else {
                task.execute(ApiConstants.URL_TASK_END, parms);
            }
        } else {
            Map<String, String> parms = new HashMap<String, String>();
            parms.put("longitude", carLng + "");
            parms.put("latitude", carLat + "");
            parms.put("id", taskId);
            parms.put("appHotelFee", zhusufei);
            parms.put("newendwatch", endWatch);
            HttpRequestTask task = new HttpRequestTask(context, null);
            task.setRequestType(0);
            task.setResultCallback(this);
            if (!TextUtils.isEmpty(taskFlag) && "2".equals(taskFlag)) {
                task.execute(ApiConstants.URL_SCHEDULE_TASK_END, parms);
            } else {
                task.execute(ApiConstants.URL_TASK_END, parms);
            }
        }
    }

    // 显示司机结束当前任务界面
    private void showEndDialog() {
        // For a running task this opens the signature dialog that ends it. For a waiting or ended
        // task, or one without a status, it asks for the start meter reading and starts it. Other
        // statuses do nothing.
        if ("start".equals(taskStatus)) {
            // 显示结束页面
            final View dlView = View.inflate(this, R.layout.car_easy_driver_signature_dialog, null);
            // 签名对话框界面
            final Dialog signatureDialog = DialogUtils.createDialog(this, dlView, 1.0f, 0.5f);
            // The tick view and the two mask views only animate a success mark in the signature
            // dialog; they do not affect submission.
            View maskRightView = (View) dlView.findViewById(R.id.mask_left);
            View maskLeftView = (View) dlView.findViewById(R.id.mask_right);
            SuccessTickView successTickView = (SuccessTickView) dlView.findViewById(R.id.success_tick);
            final EditText reasonEditText = (EditText) dlView.findViewById(R.id.et_reason);
            final ContainsEmojiEditText editText = (ContainsEmojiEditText) dlView.findViewById(R.id.zhusufei);
            Button trueBtn = (Button) dlView.findViewById(R.id.bt_pass);
            Button clearBtn = (Button) dlView.findViewById(R.id.bt_clear);
            Button falseBtn = (Button) dlView.findViewById(R.id.bt_sendback);
            final WritePaintView1 wv = (WritePaintView1) dlView.findViewById(R.id.wv);
            AnimationSet successLayoutAnimSet = (AnimationSet) AlertAnimations.loadAnimation(TaskExecuteYiChunActivity.this, R.anim.success_mask_layout);
            Animation successRightMaskAnim = AlertAnimations.loadAnimation(this, R.anim.success_bow_roate);
            successTickView.startTickAnim();
            maskLeftView.startAnimation(successRightMaskAnim);
            maskRightView.startAnimation(successLayoutAnimSet.getAnimations().get(0));

            // 设置默认界面UI
            reasonEditText.setText(startWatch);
            // Clear wipes the signature pad, and the back button closes the dialog without sending
            // anything.
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wv.clear();
                }
            });
            falseBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    signatureDialog.dismiss();
                }
            });

            trueBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The end meter field starts out holding startWatch. Coordinates fall back
                    // from the current car fields, to the saved car position, to the phone fix, so
                    // an end request never waits for a new car fix.
                    endWatch = reasonEditText.getText().toString().trim();
                    String zhusufei = editText.getText().toString().trim();
                    if (carLat == 0d || carLng == 0d) {
                        carLat = (double) locationPrefs.getFloat("carlat", 0f);
                        carLng = (double) locationPrefs.getFloat("carlng", 0f);
                        if (carLat == 0d || carLng == 0d) {
                            carLat = myLat;
                            carLng = myLng;
                        }
                    }
                    // Set to false before submitEnd, so that onResult handles the reply as an end.
                    isEnding = false;
                    if (TextUtils.isEmpty(endWatch) || "null".equals(endWatch)) {
                        endWatch = "";
                    }
                    if (TextUtils.isEmpty(startWatch) || "null".equals(startWatch)) {
                        startWatch = "";
                    }
                    // When either reading is empty after normalising, the comparison is skipped
                    // and the end is submitted as is. When both are present, the end reading must
                    // be at least the start: for example, a start of 1200 and an end of 1180 show
                    // the meter message and keep the dialog open.
                    if (TextUtils.isEmpty(endWatch) || "null".equals(endWatch) ||
                            TextUtils.isEmpty(startWatch) || "null".equals(startWatch)) {
                        signatureDialog.dismiss();
                        // When the pad's flag is set, the drawn bitmap is saved to a file and its
                        // path is sent. Otherwise the unsigned request is sent.
                        if (wv.getFlag()) {
                            File file = FileUtils2.saveBitmap(wv.getCachebBitmap());
                            String filePath = file.getAbsolutePath();
                            submitEnd(filePath, true, zhusufei);
                        } else {
                            submitEnd("", false, zhusufei);
                        }
                    } else if (Double.parseDouble(endWatch) >= Double.parseDouble(startWatch)) {
                        signatureDialog.dismiss();
                        if (wv.getFlag()) {
                            File file = FileUtils2.saveBitmap(wv.getCachebBitmap());
                            String filePath = file.getAbsolutePath();
                            submitEnd(filePath, true, zhusufei);
                        } else {
                            submitEnd("", false, zhusufei);
                        }
                    } else {
                        showMessage(getString(R.string.bijiaomabiao));
                    }
                }
            });

        } else if (TextUtils.isEmpty(taskStatus) || "waitstart".equals(taskStatus) || "end".equals(taskStatus)) {
            // The title, message and button texts are resolved from resources before the input
            // dialog is built.
            final String title = DialogUtils.getResString(context, R.string.app_name_tip);
            final String msg = DialogUtils.getResString(context, R.string.kaichenow);
            final String ok = DialogUtils.getResString(context, R.string.dialog_ok);
            final String cancel = DialogUtils.getResString(context, R.string.cancel);
            // The input dialog is prefilled with the current start reading. OK takes the typed
            // text as the new start reading, even when it is empty, then sets isEnding and submits
            // the start.
            DialogUtils.showEditDialog((Activity) context, title, new AlertDialogView.AlertDialogListener() {

                @Override
                public void onClick(AlertDialogView alertDialog) {
                    alertDialog.dismiss();
                    startWatch = alertDialog.getInputText();
                    isEnding = true;
                    //提交司机开始行程
                    submitStart();
                }
            }, new AlertDialogView.AlertDialogListener() {

                @Override
                public void onClick(AlertDialogView alertDialog) {
                    alertDialog.dismiss();
                }
            }, ok, cancel, msg, getString(R.string.startmabiao), startWatch, 3);
        }
    }

    private void fetchAddress(final ProgressBar progressBar, final EditText editText) {
        // The same coordinate fallback as the end dialog is applied, and both meter fields are
        // normalised. The reassign confirm check later relies on that normalisation.
        if (carLat == 0d || carLng == 0d) {
            carLat = (double) locationPrefs.getFloat("carlat", 0f);
            carLng = (double) locationPrefs.getFloat("carlng", 0f);
            if (carLat == 0d || carLng == 0d) {
                carLat = myLat;
                carLng = myLng;
            }
        }
        if (TextUtils.isEmpty(endWatch) || "null".equals(endWatch)) {
            endWatch = "";
        }
        if (TextUtils.isEmpty(startWatch) || "null".equals(startWatch)) {
            startWatch = "";
        }

        // The address lookup runs off the UI thread in doInBackground. The progress bar and the
        // text field are changed only in onPreExecute and onPostExecute, which run on the UI
        // thread.
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return lookupAddress((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                showAddress((String) result);
            }

            protected String lookupAddress(String... strings) {
                return CoordinateUtils.getAddress(CoordinateUtils.convertCoordinate(strings[0], strings[1]));
            }

            protected void showAddress(String address) {
                progressBar.setVisibility(View.GONE);
                editText.setText(address);
            }
        }.execute(new String[]{"" + carLat, "" + carLng});
    }

    // 提交改派任务
    private void submitGaipai(String positionWatch, String location, String gaipaiReason, String gaipaiBeizhu) {
        // The typed reading is sent as "endwatch" together with the car coordinates, the address
        // text, the reason and the remarks.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("longitude", carLng + "");
        paramsMap.put("latitude", carLat + "");
        paramsMap.put("id", taskId);
        paramsMap.put("endwatch", positionWatch);
        paramsMap.put("location", location);
        paramsMap.put("gaipaireason", gaipaiReason);
        paramsMap.put("gaipaibeizhu", gaipaiBeizhu);

        HttpRequestTask task = new HttpRequestTask(context, null);
        task.setRequestType(0);
        // This request uses its own callback, so the activity's onResult and isEnding are not
        // involved, and a successful reassignment does not change taskStatus or the button.
        task.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> uploadResultMap, Map<String, String> headers) {
                String resultCode = (String) uploadResultMap.get("result");
                String msg = (String) uploadResultMap.get("message");
                if ("success".equals(resultCode)) {
                    DialogUtils.showTip((Activity) context, msg);
                } else if ("fail".equals(resultCode)) {
                    DialogUtils.showTip((Activity) context, msg);
                }
            }
        });
        task.execute(ApiConstants.URL_TASK_GAIPAI, paramsMap);

    }

    // 显示改派界面
    private void showGaipaiDialog() {
        // 加载改派页面
        final View dlView = View.inflate(this, R.layout.car_easy_gaipai_watch_dialog, null);
        // 转成对话框界面
        final Dialog dialog = DialogUtils.createInputDialog(this, dlView, 1.0f, 0.4f);
        // 获取编辑框
        final EditText gpLocation = (EditText) dlView.findViewById(R.id.gaipai_location);
        final EditText gpReason = (EditText) dlView.findViewById(R.id.gaipaireason);
        final EditText gpRemarks = (EditText) dlView.findViewById(R.id.gaipaibeizhu);
        final EditText gpWatch = (EditText) dlView.findViewById(R.id.gaipaiwatch);

        LinearLayout gpRefresh = (LinearLayout) dlView.findViewById(R.id.dingweilocationicon);

        final ProgressBar gpProgress = (ProgressBar) dlView.findViewById(R.id.progreeelocation);
        Button cancelButton = (Button) dlView.findViewById(R.id.cancel_button);
        Button finishButton = (Button) dlView.findViewById(R.id.confirm_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        gpWatch.setText(startWatch + "");

        fetchAddress(gpProgress, gpLocation);

        gpRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAddress(gpProgress, gpLocation);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before validation, so when a check fails the message
                // appears and the typed values are gone; the driver must reopen the dialog.
                dialog.dismiss();
                String strLocation = gpLocation.getText().toString().trim();
                String strReason = gpReason.getText().toString().trim();
                String strRemarks = gpRemarks.getText().toString().trim();
                String strWatch = gpWatch.getText().toString().trim();
                if (TextUtils.isEmpty(strLocation)) {
                    showMessage(getString(R.string.mylocation));
                } else if (TextUtils.isEmpty(strReason)) {
                    showMessage(getString(R.string.gaipaireason));
                } else if (TextUtils.isEmpty(endWatch) || "null".equals(endWatch) || TextUtils.isEmpty(startWatch) || "null".equals(startWatch)) {
                    isEnding = false;
                    submitGaipai(strWatch, strLocation, strReason, strRemarks);
                } else if (Double.parseDouble(endWatch) >= Double.parseDouble(startWatch)) {
                    isEnding = false;
                    submitGaipai(strWatch, strLocation, strReason, strRemarks);
                } else {
                    showMessage(getString(R.string.bijiaomabiao));
                }

            }
        });
    }


    //拨打电话
    private void dialPhone() {
        // ACTION_DIAL opens the dialer with the number filled in and places no call. This
        // assignment replaces the launch intent held in the intent field.
        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userPhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 输出TTS播放状态
     *
     * @param string
     */
    public void showTtsStatus(final String string) {
        // Posts to the UI thread; ttsHandler routes its two message codes here.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    public void openNavigation() {
        try {
            // The URI carries the phone fix, for example "geo:12.5,34.25". When no app handles it,
            // startActivity throws, and an alert tells the driver that no map app is available.
            Uri mapUri = Uri.parse("geo:" + myLat + "," + myLng);
            startActivity(new Intent(Intent.ACTION_VIEW, mapUri));
        } catch (Exception e) {
            final String title = DialogUtils.getResString(this, R.string.app_name_tip);
            final String msg = DialogUtils.getResString(this, R.string.nomap);
            final String confirm = DialogUtils.getResString(this, R.string.dialog_ok);
            DialogUtils.showAlertDialog(this, title, null, confirm, msg, 3);
        }
    }

    // 订单详情
    private void showOrderDetails(final TaskBean taskBean) {
        // The dialog is filled once from the bean passed in. The car image loads only when a URL
        // is present, and the day count is formatted before it is shown.
        final View dlView = View.inflate(context, R.layout.car_easy_driver_ordertails_dilog, null);
        final Dialog dialog = DialogUtils.createDetailDialog(context, dlView, getString(R.string.orderdetails));
        // 获取编辑框
        TextView oSN = (TextView) dialog.findViewById(R.id.sn_name);
        ImageView oPic = (ImageView) dialog.findViewById(R.id.carimg);
        TextView oCarNo = (TextView) dialog.findViewById(R.id.carno_name);
        TextView oUserTime = (TextView) dlView.findViewById(R.id.usercartime);
        TextView oUserCar = (TextView) dlView.findViewById(R.id.usercarperson);
        TextView oUserCarPhone = (TextView) dlView.findViewById(R.id.userpersonphone);
        TextView oUpPlace = (TextView) dlView.findViewById(R.id.upplace);
        TextView oDownPlace = (TextView) dlView.findViewById(R.id.downplace);
        TextView oUserDept = (TextView) dlView.findViewById(R.id.userpersondept);
        TextView oUserPersonNum = (TextView) dlView.findViewById(R.id.userpersonnum);
        TextView oUseCarDays = (TextView) dlView.findViewById(R.id.usercarday);
        TextView oBeizhu = (TextView) dlView.findViewById(R.id.beizhu);
        TextView oReason = (TextView) dlView.findViewById(R.id.reasn);
        Button confirmButton = (Button) dlView.findViewById(R.id.confirm_button);
        oSN.setText(taskBean.getSn());
        String picUrl = taskBean.getCarpic();
        if (!TextUtils.isEmpty(picUrl)) {
            imageLoader.displayImage(picUrl, oPic, imageoptions);
        }
        oCarNo.setText(taskBean.getCarno());
        oUserTime.setText(DateUtils.formatTime(taskBean.getStartusetime()));
        oUserCar.setText(taskBean.getUseperson());
        oUserCarPhone.setText(taskBean.getUsepersonphone());
        oUpPlace.setText(taskBean.getUpplace());
        oDownPlace.setText(taskBean.getDownplace());
        oUserDept.setText(taskBean.getOrgan());
        oUserPersonNum.setText(taskBean.getRenshu());
        // 用车天数
        String dayStr = taskBean.getDays();
        dayStr = CommonUtils.formatDays(this, dayStr);
        oUseCarDays.setText(dayStr);
        oBeizhu.setText(taskBean.getBeizu());
        oReason.setText(taskBean.getReason());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 跟车排班详情
    private void showScheduleDetails(final TaskBean taskBean) {
        // The static fields come from the bean. The station list is fetched by serial number, and
        // the list view is filled only if the reply parses into at least one station.
        final View dlView = View.inflate(context, R.layout.car_easy_schedule_drivertask, null);
        final Dialog dialog = DialogUtils.createListDialog(context, dlView, getString(R.string.orderdetails));
        // 获取编辑框
        TextView oSN = (TextView) dialog.findViewById(R.id.sn_name);
        ImageView oPic = (ImageView) dialog.findViewById(R.id.carimg);
        TextView oCarNo = (TextView) dialog.findViewById(R.id.carno_name);
        TextView oUserTime = (TextView) dlView.findViewById(R.id.usercartime);
        TextView oUserCar = (TextView) dlView.findViewById(R.id.usercarperson);
        TextView oUserCarPhone = (TextView) dlView.findViewById(R.id.userpersonphone);
        TextView oUpPlace = (TextView) dlView.findViewById(R.id.upplace);
        TextView oDownPlace = (TextView) dlView.findViewById(R.id.downplace);
        final ListView mListView = (ListView) dlView.findViewById(R.id.listView);
        final ProgressBar progressBar = (ProgressBar) dlView.findViewById(R.id.failedprogress);
        Button confirmButton = (Button) dlView.findViewById(R.id.confirm_button);
        oSN.setText(taskBean.getSn());
        String picUrl = taskBean.getCarpic();
        if (!TextUtils.isEmpty(picUrl)) {
            imageLoader.displayImage(picUrl, oPic, imageoptions);
        }
        oCarNo.setText(taskBean.getCarno());
        oUserTime.setText(DateUtils.formatTime(taskBean.getStartusetime()));
        oUserCar.setText(taskBean.getUseperson());
        oUserCarPhone.setText(taskBean.getUsepersonphone());
        oUpPlace.setText(taskBean.getUpplace());
        oDownPlace.setText(taskBean.getDownplace());
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sn", taskBean.getSn());
        // The progress bar is handed to the request, and request type 1 is used here, while task
        // submissions use type 0.
        HttpRequestTask requestTask = new HttpRequestTask(context, progressBar);
        requestTask.setRequestType(1);
        requestTask.setResultCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> stringObjectMap, Map<String, String> stringStringMap) {
                // The "model" entry is parsed as JSON into a map, converted to one line model,
                // then split into one row per station.
                if (null != stringObjectMap && null != stringObjectMap.get("model")) {
                    Map<String, Object> objectMap = JsonUtils.parseToMap(stringObjectMap.get("model").toString());
                    ScheduledBusLineModel busLineModel = parseBusLine(objectMap);
                    List<ScheduledBusLineModel> ownList = buildStationList(busLineModel);
                    if (null != ownList && 0 != ownList.size()) {
                        //创建适配器
                        ScheduleStationAdapter adapter = new ScheduleStationAdapter(TaskExecuteYiChunActivity.this, ownList);
                        //数据和适配器绑定
                        mListView.setAdapter(adapter);
                    }
                }
            }
        });
        requestTask.execute(ApiConstants.URL_SCHEDULE_DETAIL, paramsMap);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private ScheduledBusLineModel parseBusLine(Map<String, Object> params) {
        // Every field below is read by fixed key from the map, and the station string is split on
        // "|" into route ends.
        List<ScheduledBusLineModel> lineModelList = new ArrayList<ScheduledBusLineModel>();
        String busName;
        String carNo;
        String startWorkTime;
        String goOffWorkTime;
        String stationList;
        String startSpotStr = "";
        String endSpotStr = "";
        String cutOffWorkLineStartSpot = "";
        String cutOffWorkLineEndSpot = "";
        String stationTime;
        String latitude;
        String longitude;
        String stationLocation;
        ScheduledBusLineModel bean = new ScheduledBusLineModel();
        // The loop body ignores the entry and reads fixed keys, so each pass writes the same
        // values and the result equals one pass. An empty map skips the loop and returns a bean
        // with nothing set.
        for (Map.Entry<String, Object> item : params.entrySet()) {
            busName = params.get("busname").toString();
            carNo = params.get("carno").toString();
            startWorkTime = params.get("worktime").toString();
            goOffWorkTime = params.get("hometime").toString();
            stationList = params.get("station").toString();
            stationTime = params.get("time").toString();
            latitude = params.get("latitude").toString();
            longitude = params.get("longitude").toString();
            // The station coordinates are converted and turned into an address here, in the same
            // call chain as the HTTP result callback.
            stationLocation = CoordinateUtils.getAddress(CoordinateUtils.convertCoordinate(latitude, longitude));
            if (!TextUtils.isEmpty(stationList)) {
                // For "A|B|C" the morning route runs from A to C and the evening route from C to
                // A. A single station "A" sets all four ends to A.
                String[] tempStationList = stationList.split("\\|");
                startSpotStr = tempStationList[0];
                endSpotStr = tempStationList[tempStationList.length - 1];
                cutOffWorkLineStartSpot = tempStationList[tempStationList.length - 1];
                cutOffWorkLineEndSpot = tempStationList[0];
            }
            bean.setBusname(busName);
            bean.setCarno(carNo);
            bean.setWorktime(startWorkTime);
            bean.setHometime(goOffWorkTime);
            bean.setStartwork_startlocation(startSpotStr);
            bean.setStartwork_endlocation(endSpotStr);
            bean.setGooffwork_startlocation(cutOffWorkLineStartSpot);
            bean.setGooffwork_endlocation(cutOffWorkLineEndSpot);
            bean.setTime(stationTime);
            bean.setLatitude(latitude);
            bean.setLongitude(longitude);
            bean.setStation(stationList);
            bean.setLocation(stationLocation);
        }
        return bean;
    }

    private List<ScheduledBusLineModel> buildStationList(ScheduledBusLineModel model) {
        // For "A|B|C" this returns three rows numbered "1", "2" and "3", named A, B and C. A null
        // model or an empty station string gives an empty list.
        List<ScheduledBusLineModel> tmpList = new ArrayList<ScheduledBusLineModel>();
        if (null != model) {
            String tempString = model.getStation();
            if (!TextUtils.isEmpty(tempString)) {
                String tempSecondString;
                String[] tempArray = tempString.split("\\|");
                for (int i = 0; i < tempArray.length; i++) {
                    ScheduledBusLineModel tempbean = new ScheduledBusLineModel();
                    tempSecondString = tempArray[i];
                    tempbean.setNum((i + 1) + "");
                    tempbean.setLocationname(tempSecondString);
                    tmpList.add(tempbean);
                }
            }
        }
        return tmpList;
    }

    private void showOrderDialog() {
        // 如果是跟车排班查看任务
        if (!TextUtils.isEmpty(taskFlag) && "2".equals(taskFlag)) {
            // The weak reference may already be cleared, in which case no dialog opens. taskFlag
            // "2" picks the schedule view, and anything else picks the order view.
            if (null != taskBeanRef.get()) {
                showScheduleDetails(taskBeanRef.get());
            }
        } else {
            if (null != taskBeanRef.get()) {
                showOrderDetails(taskBeanRef.get());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both phone views dial the same number, and the status button opens the start or end
        // dialog according to taskStatus.
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.phone:
                dialPhone();
                break;
            case R.id.tel:
                dialPhone();
                break;
            case R.id.nav:
                openNavigation();
                break;
            case R.id.orderdetails:
                showOrderDialog();
                break;
            case R.id.gaipai:
                showGaipaiDialog();
                break;
            case R.id.driverstatus:
                showEndDialog();
                break;
            default:
                break;
        }
    }


    //百度定位监听,监听返回的位置,city,地址
    BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // 只处理网络定位和离线定位的结果
            if (location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                // The message is filled with the filter result plus the possibly averaged location
                // under "loc", and is handled on the handler's thread.
                Message message = mainHandler.obtainMessage();
                message.what = ApiConstants.MSG_LOCATION_UPDATE;
                // 对经纬度进行滤波处理
                Bundle filterResult = filterLocation(location);
                city = location.getCity();
                address = location.getAddrStr();
                Log.e("lyyo", "listener city: " + city);
                if (null != filterResult) {
                    filterResult.putParcelable("loc", location);
                    message.setData(filterResult);
                    mainHandler.sendMessage(message);
                }
            }
        }
    };

    //TTS播放状态的handler
    private Handler ttsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 stand for play start and play end; other codes are ignored.
            switch (msg.what) {
                case 1:
                    showTtsStatus("Handler : TTS play start");
                    break;
                case 2:
                    showTtsStatus("Handler : TTS play end");
                    break;
                default:
                    break;
            }
        }
    };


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
        // Pending handler messages are removed first, so a delayed popup or service bind cannot
        // run on a destroyed screen.
        Log.e("lyyo", "ondestory");
        firstFixDone = false;
        mainHandler.removeCallbacksAndMessages(null);
        // 取消定位的监听口
        locationTracker.unregisterListener(locationListener);
        locationTracker.stop();
        // 销毁poi搜索服务
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mGeoCoder.destroy();
        if (null != mapView) {
            mapView.onDestroy();
            mapView = null;
        }
        // The marker fields are static, so they are cleared here to stop them from outliving this
        // screen.
        if (null != startMarkerOptions) {
            startMarkerOptions = null;
        }
        if (null != poiMarkerOptions) {
            poiMarkerOptions = null;
        }
        if (null != carMarkerOptions) {
            carMarkerOptions = null;
        }
        if (null != currentCarMarker) {
            currentCarMarker = null;
        }
        if (null != startMarker) {
            startMarker = null;
        }
        // 注销广播
        unregisterTaskReceiver();

        // Unbinding and stopping happen only when taskStatus is still "start" at destroy time;
        // after a successful end, taskStatus is "end" and this step is skipped.
        if (!TextUtils.isEmpty(taskStatus) && !"null".equals(taskStatus) && "start".equals(taskStatus)) {
            // 停止后台服务
            if (serviceBound) {
                unbindService(this);
                serviceBound = false;
            }
            stopGpsService();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Forwarded to the map view; onDestroy sets mapView to null only at the end of the
        // lifecycle.
        super.onResume();
        //在activity执行onResume时执行mapView. onResume(),实现地图生命周期管理
        mapView.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView. onPause(),实现地图生命周期管理
        mapView.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStart() {
        Log.e("lyyo", "onStart");
        // The flag is raised before super.onStart() and cleared in onStop, and the delayed popup
        // message reads it.
        isVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.e("lyyo", "onStop");
        isVisible = false;
        super.onStop();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or "not found" shows a message and stops there. Success with POIs moves
        // the single destination marker to the first POI and centres the map on it.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            showMessage(getString(R.string.noresult));
            return;
        }
        Log.e("lyyo", "onGetPoiResult begin if");
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            Log.e("lyyo", "onGetPoiResult: " + poiResult.getAllPoi());
            if (poiResult != null && poiResult.getAllPoi() != null && poiResult.getAllPoi().size() != 0) {
                if (poiMarker != null) {
                    poiMarker.remove();
                }
                poiLatLng = poiResult.getAllPoi().get(0).location;
                if (poiLatLng != null) {
                    Log.e("lyyo", "onGetPoiResult zhonglatlng " + poiLatLng.latitude + " - " + poiLatLng.longitude);
                    poiMarkerOptions = new MarkerOptions().position(poiLatLng).icon(mBitmapOthers);
                    poiMarker = (Marker) mBaiduMap.addOverlay(poiMarkerOptions);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(poiLatLng));
                }
            }
            Log.e("lyyo", "onGetPoiResult end ");
        } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            //当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            // For an ambiguous keyword the suggested city names are joined into one string, which
            // is only logged.
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += getString(R.string.searchresult);
            Log.e("lyyo", "strInfo: " + strInfo);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    //反向地址解析
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A successful reverse geocode sets city, which searchPoi needs before it sends any
        // search.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showMessage(getString(R.string.noresult));
            return;
        } else {
            city = result.getAddressDetail().city;
            address = result.getAddress();
            Log.e("lyyo", "city onreverse: " + city);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // A failed detail lookup shows the no-result message; otherwise the name and address are
        // shown.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            showMessage(getString(R.string.noresult));
        } else {
            showMessage(result.getName() + ": " + result.getAddress());
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // Only non-null keys are kept. The new adapter is attached to endAutoComplete, which
        // exists only after showPopupWindow has run.
        if (result == null || result.getAllSuggestions() == null) {
            return;
        }
        suggestions = new ArrayList<String>();
        for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
            if (info.key != null)
                suggestions.add(info.key);
        }
        sugAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, suggestions);
        endAutoComplete.setAdapter(sugAdapter);
        sugAdapter.notifyDataSetChanged();
    }

    //handler处理发送过来的信息
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The popup message shows the popup only when visible. The location message moves
            // markers, and the bind message binds the GPS service.
            if (msg.what == ApiConstants.MSG_RESTORE_CAR_POSITION) {
                if (isVisible) {
                    showPopupWindow();
                }
            } else if (msg.what == ApiConstants.MSG_LOCATION_UPDATE) {
                try {
                    BDLocation location = msg.getData().getParcelable("loc");
                    // 第一次定位的时候，转移地图当前位置
                    if (firstFixDone) {
                        firstFixDone = false;
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                                new MapStatus.Builder().zoom(17f).build()));
                    }

                    int iscalculate = msg.getData().getInt("iscalculate");
                    if (location != null) {
                        //构建Marker图标
                        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                        myLat = location.getLatitude();
                        myLng = location.getLongitude();

                        // 反向地理编码
                        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(point));
                        if (startMarker != null) {
                            startMarker.remove();
                        }
                        // For a status other than empty, "waitstart" or "end", the marker is
                        // placed once and the tracker is stopped, so later fixes stop coming.
                        // Otherwise tracking continues and the marker follows each fix.
                        if (!TextUtils.isEmpty(taskStatus) && !"waitstart".equals(taskStatus) && !"end".equals(taskStatus)) {
                            //构建MarkerOption,用于在地图上添加Marker
                            startMarkerOptions = new MarkerOptions().position(point).icon(mBitmapUp);
                            //在地图上添加Marker，并显示
                            startMarker = (Marker) mBaiduMap.addOverlay(startMarkerOptions);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                            // 停止定位
                            locationTracker.stop();
                            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(point));
                        } else {
                            //构建MarkerOption,用于在地图上添加Marker
                            startMarkerOptions = new MarkerOptions().position(point).icon(mBitmapUp);
                            //在地图上添加Marker，并显示
                            startMarker = (Marker) mBaiduMap.addOverlay(startMarkerOptions);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                        }
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == ApiConstants.MSG_BIND_GPS_SERVICE) {
                // 开启服务
                bindGpsService();
            }
        }
    };

    @Override
    public void onResult(Map<String, Object> uploadResultMap, Map<String, String> headers) {
        // A start reply arrives with isEnding true, and an end reply with isEnding false. A reply
        // whose result is neither "success" nor "fail" is ignored.
        if (isEnding) {
            String resultCode = (String) uploadResultMap.get("result");
            String msg = (String) uploadResultMap.get("message");
            if ("success".equals(resultCode)) {
                // 开启服务
                bindGpsService();
                // 保存经纬度
                HashMap<String, String> saveMaps = new HashMap<String, String>();
                saveMaps.put("longitude", myLng + "");
                saveMaps.put("latitude", myLat + "");
                DialogUtils.savePreferences(context, saveMaps, "user_info_car");
                // 停止定位
                locationTracker.stop();
                taskStatus = "start";
                driverStatusButton.setBackgroundResource(R.drawable.car_easy_driver_endnow);
                driverStatusButton.setText(R.string.endstrnow);
                DialogUtils.showTip((Activity) context, msg);
                // The start broadcast carries the new status, the task id and the start reading.
                Intent intent = new Intent("com.obvoto.careasy.taskstart.action");
                intent.putExtra("status", "start");
                intent.putExtra("id", taskId);
                intent.putExtra("startwatch", startWatch);
                // 发送广播
                TaskExecuteYiChunActivity.this.sendBroadcast(intent);
            } else if ("fail".equals(resultCode)) {
                DialogUtils.showTip((Activity) context, msg);
            }
        } else {
            String resultCode = (String) uploadResultMap.get("result");
            String msg = (String) uploadResultMap.get("message");
            if ("success".equals(resultCode)) {
                // 停止后台服务
                stopGpsService();
                taskStatus = "end";
                driverStatusButton.setBackgroundResource(R.drawable.car_easy_driver_startnow);
                driverStatusButton.setText(R.string.startstrnow);
                DialogUtils.showTip((Activity) context, msg);
                // The fee screen opens only when taskFlag is not "2" and isinputwatch is not "2".
                // In every other case the trace-confirmation screen opens with the car number and
                // task id, so exactly one follow-up screen is launched.
                boolean isNeedFeeActivity = false;
                if (!"2".equals(taskFlag)) {
                    if (!"2".equals(isInputWatch)) {
                        isNeedFeeActivity = true;
                        Intent intent = new Intent(TaskExecuteYiChunActivity.this.context, YichunDriverFeeActivity.class);
                        Bundle bundle = new Bundle();
                        TaskBean taskBean = taskBeanRef.get();
                        bundle.putParcelable("taskBean", taskBean);
                        intent.putExtras(bundle);
                        TaskExecuteYiChunActivity.this.context.startActivity(intent);
                    }
                }
                if (!isNeedFeeActivity) {
                    Intent intent = new Intent(TaskExecuteYiChunActivity.this.context, DriverTaskEndTraceConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("carno", carNo);
                    bundle.putString("id", taskId);
                    intent.putExtras(bundle);
                    TaskExecuteYiChunActivity.this.context.startActivity(intent);
                }
                // 任务结束之后，发射广播
                Intent intent = new Intent("com.obvoto.careasy.taskend.action");
                intent.putExtra("id", taskId);
                TaskExecuteYiChunActivity.this.sendBroadcast(intent);
                TaskExecuteYiChunActivity.this.finish();
            } else if ("fail".equals(resultCode)) {
                DialogUtils.showTip((Activity) context, msg);
            }
        }
    }

    /**
     * One history entry for filterLocation: the fix as stored, plus the wall-clock time when it
     * was recorded, in milliseconds.
     */
    class LocationRecord {
        BDLocation location;
        long timeMillis;
    }

    /**
     * 任务更新消息接收类
     */
    private class TaskActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the in-app action carrying both coordinates is handled. Missing or unparsable
            // values are ignored before any state changes. Valid values are written synchronously
            // with commit, then the single car marker is replaced and the map follows it.
            if (null != intent && "com.obvoto.careasy.action".equals(intent.getAction())) {
                String latStr = intent.getStringExtra("latitude");
                String lngStr = intent.getStringExtra("longitude");
                if (TextUtils.isEmpty(latStr) || TextUtils.isEmpty(lngStr)) {
                    return;
                }
                double lat;
                double lng;
                try {
                    lat = Double.parseDouble(latStr);
                    lng = Double.parseDouble(lngStr);
                } catch (NumberFormatException e) {
                    return;
                }
                carLat = lat;
                carLng = lng;
                prefsEditor.putFloat("carlat", (float) carLat);
                prefsEditor.putFloat("carlng", (float) carLng);
                prefsEditor.commit();
                carLatLng = new LatLng(carLat, carLng);
                if (currentCarMarker != null) {
                    currentCarMarker.remove();
                }
                carMarkerOptions = new MarkerOptions().position(carLatLng).icon(mBitmapCar);
                currentCarMarker = (Marker) mBaiduMap.addOverlay(carMarkerOptions);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(carLatLng));
            }
        }
    }
}
