/*
 * Runs the map screen where a driver starts and ends one private-car task. It reads the task from
 * the launching intent, shows the driver's position and the car's reported position as markers,
 * and sends start or end requests to the server. Location fixes come from the shared
 * LocationTracker and pass through locationListener and filterLocation into the main-thread
 * handler, which moves the driver marker and asks the GeoCoder for an address. Car positions
 * arrive separately by broadcast through StatusReceiver. The status button opens a confirm dialog
 * that sets isTracking before the request is sent, and onResult reads isTracking to tell a start
 * reply from an end reply. taskStatus, both coordinate pairs and the static marker fields are
 * shared by all these paths.
 */
package com.obvoto.careasy.activity.applycar.privatecar;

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
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.DriverTaskBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.service.GpsService;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.location.LocationTracker;
import com.obvoto.careasy.utils.location.LocationWeights;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, GeoCoder listener, suggestion listener and HTTP result callback,
 * so every one of these callbacks lands in this one instance and works on its fields.
 */
public class PrivateCarTaskExxecuteActivity extends BaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener
        ,OnGetSuggestionResultListener, HttpRequestTask.ResultCallback{
    private Context context = this;
    private BaiduMap baiduMap;
    private BitmapDescriptor startIcon,midIcon,carIcon;
    /**
     * Recent accepted fixes with their arrival times, oldest first. filterLocation appends to it
     * and trims the head, so after an append it holds at most six records.
     */
    private LinkedList<LocationRecord> locationHistory = new LinkedList<LocationRecord>();
    private MapView mapView;
    /**
     * Static, so these overlay options outlive any single instance of the screen; onDestroy sets
     * them back to null.
     */
    private static OverlayOptions myMarkerOptions,extraOverlayOptions,carMarkerOptions;
    /**
     * Mirrors onStart and onStop. The delayed popup message only builds the popup while the screen
     * is started. Being static, it is shared across instances.
     */
    private static boolean isVisible = false;
    private Intent intent;
    private TextView startLocationView,userPhoneView,titleView;
    private AutoCompleteTextView destinationEdit;
    private LayoutInflater inflater;
    private View popupView;
    private LinearLayout navLayout,phoneLayout,detailsLayout;
    private PopupWindow popupWindow;
    private Bundle extras;
    /**
     * Zero means no fix yet. The start dialog refuses to send a request while either driver
     * coordinate is still 0.
     */
    private double myLatitude = 0,myLongitude = 0;
    /**
     * Car position from the latest StatusReceiver broadcast. Zero means none has arrived yet, and
     * the end dialog then falls back to saved coordinates or to the driver's own.
     */
    private double carLatitude = 0,carLongitude = 0;
    private static Marker myMarker,carMarker;
    private GeoCoder geoCoder = null;
    private SharedPreferences locationPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Button statusButton,seeTaskButton;
    /**
     * taskStatus drives the whole screen: empty, waitstart or end means not started, and start
     * means the task is running.
     */
    private String upLocation,downLocation,taskStatus,taskId,taskFlag,city,userPhone,address;
    private List<String> suggestions;
    private SuggestionSearch suggestionSearch = null;
    private ArrayAdapter<String> suggestionAdapter = null;
    private StatusReceiver statusReceiver;
    private LocationTracker locService;
    /**
     * Set just before a start or end request is sent. onResult uses it to tell the two replies
     * apart: true for start, false for end.
     */
    private boolean isTracking = false;
    private String cachedText = null;
    /**
     * Created without a looper, so it runs on the thread that builds the activity, which is the
     * main thread. Location fixes and delayed tasks are posted here so that map and view changes
     * happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_SHOW_POPUP is posted by initMap, MSG_START_GPS by initIntentData, and
            // MSG_LOCATION_UPDATE by locationListener.
            if (msg.what == ApiConstants.MSG_SHOW_POPUP) {
                /**
                 * 显示地点信息，司机是否开始任务等信息
                 */
                if(isVisible){
                    // Only builds the popup and wires the see-task button. The popup itself is
                    // shown later, when that button is tapped.
                    showPopupWindow();
                }
            }else if (msg.what == ApiConstants.MSG_LOCATION_UPDATE) {
                try {
                    // The fix is added to the bundle by locationListener; the iscalculate flag
                    // comes from filterLocation.
                    BDLocation bdLocation = msg.getData().getParcelable("loc");
                    int iscalculate = msg.getData().getInt("iscalculate");
                    if (bdLocation != null) {
                        LatLng currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                        myLatitude = bdLocation.getLatitude();
                        myLongitude = bdLocation.getLongitude();
                        // The reply arrives in onGetReverseGeoCodeResult, which replaces city and
                        // address.
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
                        // Removing the old marker first keeps a single tracked driver marker on
                        // the map after each fix.
                        if (myMarker != null) {
                            myMarker.remove();
                        }
                        // Task running: mark this fix once, then stop the shared location tracker,
                        // so no further fixes reach this handler until something starts the
                        // tracker again.
                        if (!TextUtils.isEmpty(taskStatus) && !"waitstart".equals(taskStatus) && !"end".equals(taskStatus)){//进行中
                            myMarkerOptions = new MarkerOptions().position(currentLatLng).icon(startIcon);
                            myMarker = (Marker) baiduMap.addOverlay(myMarkerOptions);
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
                            locService.stop();
                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
                        }else{//未开始，已完成
                            // Not started or finished: tracking stays on, so the marker moves and
                            // the map recentres on every fix.
                            myMarkerOptions = new MarkerOptions().position(currentLatLng).icon(startIcon);
                            myMarker = (Marker) baiduMap.addOverlay(myMarkerOptions);
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
                        }
                    }
                }catch (Exception e){
                    // Any exception while handling a fix is logged and that fix is skipped.
                    Log.e("lyyo", "location update failed", e);
                }
            }else if (msg.what == ApiConstants.MSG_START_GPS){
                // Posted by initIntentData when a task opens already running.
                startGpsService();
            }
        }
    };
    /**
     * Order matters here. initActionBar creates titleView and seeTaskButton. initMap creates the
     * map, GeoCoder, status button and location prefs. initIntentData then uses all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_easy_driver_taskexecute);
        initActionBar();
        initMap();
        initIntentData();
        registerStatusReceiver();
    }



    /**
     * Replaces the action bar with a custom title bar. The title text set here is later replaced
     * by the task number in initIntentData, and the see-task button found here is wired in
     * showPopupWindow.
     */
    private void initActionBar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setCustomView(R.layout.action_bar_taskexecute_title);
        titleView = ((TextView) actionBar.getCustomView().findViewById(
                R.id.actionbar_title));
        titleView.setText(getResources().getString(R.string.feedback));
        seeTaskButton = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_seetask);
        Button backButton = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        backButton.setOnClickListener(this);
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Prepares the marker icons, the map at zoom level 17, the shared location tracker, the
     * suggestion and geocoding searches and the location prefs, then schedules the task popup.
     */
    private void initMap() {
        startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_qi);
        midIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_zhong);
        carIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_task_driver);
        statusButton = (Button) findViewById(R.id.driverstatus);
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(true); // 显示缩放按钮
        mapView.showScaleControl(false); // 不显示比例尺
        baiduMap = mapView.getMap();
        // Clears any overlays before this screen adds its own markers.
        baiduMap.clear();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).build()));
        // The tracker is owned by the application object and shared across screens. This screen
        // registers its listener and starts it here; closeActivity and onDestroy undo both steps.
        locService = ((CarEasyApplication) getApplication()).locationTracker;
        locService.registerListener(locationListener);
        Log.e("lyyo","initview: locservice start");
        locService.start();
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        /**
         * 地理编码
         */
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        // Holds the last car coordinates written by StatusReceiver, which are read back when a
        // task is ended.
        locationPrefs = this.getSharedPreferences("location.xml", Context.MODE_PRIVATE);
        prefsEditor = locationPrefs.edit();

        statusButton.setOnClickListener(this);
        // Despite its name, this message carries MSG_SHOW_POPUP. After 1800 ms the handler builds
        // the popup if the screen is still started.
        Message startGpsMsg = new Message();
        startGpsMsg.what = ApiConstants.MSG_SHOW_POPUP;
        handler.sendMessageDelayed(startGpsMsg, 1800);
    }

    /**
     * Reads the task from the extra named taskBean and sets fields and the status button from it.
     * An intent without extras leaves every task field null.
     */
    private void initIntentData() {
        intent = getIntent();
        if(intent != null){
            extras = intent.getExtras();
            if(extras != null){
                DriverTaskBean taskBean = (DriverTaskBean)extras.getSerializable("taskBean");
                // Only a weak reference to the task is kept, so the order-details click checks
                // that it is still reachable before using it.
                taskBeanRef = new WeakReference<DriverTaskBean>(taskBean);
                upLocation = taskBean.getUplocation();
                downLocation = taskBean.getDownlocation();
                taskStatus = taskBean.getStatus();
                taskId = taskBean.getId();
                taskFlag = taskBean.getTaskFlag();
                userPhone = taskBean.getUsephone();
                titleView.setText("No." + taskBean.getSn());
                // Any status other than empty, waitstart or end counts as under way. Only the
                // exact value start restores tracking; any other value leaves the button as the
                // layout defines it.
                if(!TextUtils.isEmpty(taskStatus) && !WAITSTART.equals(taskStatus) && !END.equals(taskStatus)){
                    if(!TextUtils.isEmpty(taskStatus) && !"null".equals(taskStatus) && "start".equals(taskStatus)){
                        // These are the coordinates saved by onResult when the start request
                        // succeeded, read back as strings and parsed.
                        SharedPreferences prefs = DialogUtils.getPreferences(context,"user_info_car");
                        String mylatlng = prefs.getString("longitude","");
                        String mylatstr = prefs.getString("latitude","");
                        Log.e("lyyo","mylngstr: " + mylatlng + " mylatstr: " + mylatstr);
                        // With both strings present, the driver marker is placed at the saved
                        // start point and the tracker is stopped. Without them, the tracker keeps
                        // running and the handler marks the first fix.
                        if(!TextUtils.isEmpty(mylatstr) && !TextUtils.isEmpty(mylatlng)){
                            myLatitude = Double.parseDouble(mylatstr);
                            myLongitude = Double.parseDouble(mylatlng);
                            LatLng latLng = new LatLng(myLatitude,myLongitude);
                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                            myMarkerOptions = new MarkerOptions().position(latLng).icon(startIcon);
                            baiduMap.clear();
                            if (myMarker != null) {
                                myMarker.remove();
                            }
                            myMarker = (Marker) baiduMap.addOverlay(myMarkerOptions);
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                            locService.stop();
                        }
                        // isTracking stays true while the task runs; the end dialog sets it to
                        // false before sending the end request.
                        isTracking = true;
                        statusButton.setBackgroundResource(R.drawable.car_easy_driver_endnow);
                        statusButton.setText(R.string.endstrnow);
                        // The GPS service is started through the handler 1800 ms later, not
                        // directly here.
                        Message startGpsMsg = new Message();
                        startGpsMsg.what = ApiConstants.MSG_START_GPS;
                        handler.sendMessageDelayed(startGpsMsg, 1800);
                    }
                }else{
                    // Not started or finished: the button offers to start the task.
                    isTracking = false;
                    statusButton.setBackgroundResource(R.drawable.car_easy_driver_startnow);
                    statusButton.setText(R.string.startstrnow);
                }
            }
        }
    }

    /**
     * Listens for car positions on a private action. On Android 13 and later the receiver is
     * registered as not exported, so broadcasts from other apps are not delivered to it.
     */
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvoto.careasy.action");
        statusReceiver = new StatusReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(statusReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(statusReceiver,intentFilter);
        }
    }

    /**
     * Must pair with registerStatusReceiver; onDestroy calls it once.
     */
    private void unregisterStatusReceiver() {
        this.unregisterReceiver(statusReceiver);
    }

    /**
     * 定位监听
     */
    BDLocationListener locationListener = new BDLocationListener() {
        // Called by the shared tracker for each fix. Only network and offline fix types pass;
        // others, such as satellite fixes, are dropped. Accepted fixes go through filterLocation,
        // which may average them, and are then sent to the handler as MSG_LOCATION_UPDATE.
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d("lyyo", "location: " + location.getLocType() + " loac: " + location);
            if (location == null || (!(location.getLocType() == BDLocation.TypeNetWorkLocation || location
                    .getLocType() == BDLocation.TypeOffLineLocation)))
                return;
            Message msg = handler.obtainMessage();
            msg.what = ApiConstants.MSG_LOCATION_UPDATE;
            Bundle bundle = filterLocation(location);
            // city and address are set straight from the fix here, then replaced again when the
            // reverse-geocode reply arrives.
            city = location.getCity();
            address = location.getAddrStr();
            Log.e("lyyo","listener city: " + city);
            // filterLocation always returns a new bundle, so every accepted fix is sent.
            if (bundle != null) {
                bundle.putParcelable("loc", location);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

    };
    /**
     * 地理编码结果（未使用）
     * @param geoCodeResult
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * 反编码
     * @param reverseGeoCodeResult
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null result or any error code only shows a toast; the previous city and address stay
        // as they were.
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast(getString(R.string.noresult));
        }else{
            city = reverseGeoCodeResult.getAddressDetail().city;
            address = reverseGeoCodeResult.getAddress();
            Log.e("lyyo","city onreverse: " + city);
        }
    }

    /**
     * 获取提示信息
     * @param suggestionResult
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // Rebuilds the list and adapter from scratch on every reply, skipping entries whose key is
        // null. destinationEdit is assigned in showPopupWindow, so that method must have run
        // before a reply arrives.
        if (suggestionResult != null
                && suggestionResult.getAllSuggestions() != null) {
            suggestions = new ArrayList<String>();
            for (SuggestionResult.SuggestionInfo info : suggestionResult
                    .getAllSuggestions()) {
                if (info.key != null) {
                    suggestions.add(info.key);
                }
            }
            suggestionAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_dropdown_item_1line, suggestions);
            destinationEdit.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Assigned in initIntentData from the task bean in the intent extras.
     */
    private WeakReference<DriverTaskBean> taskBeanRef;

    /**
     * 记录一次定位的位置和时间
     */
    class  LocationRecord{
        /**
         * The stored fix is the one after any averaging, because filterLocation changes the
         * coordinates before recording it.
         */
        BDLocation location;
        /**
         * Wall-clock milliseconds when the fix was recorded, used as the start of each elapsed
         * interval.
         */
        long timestamp;
    }
    /**
     * Stores each fix in locationHistory and decides whether to smooth it. Past the first two
     * fixes, it sums over the stored fixes the distance to the new fix, divided by the
     * milliseconds since that stored fix, divided by 1000, times LocationWeights.weights at that
     * slot.
     */
    private Bundle filterLocation(BDLocation location){
        Bundle bundle = new Bundle();
        // With fewer than two stored fixes there is nothing to compare against, so the fix is
        // stored and passed on unchanged with iscalculate 0.
        if(locationHistory.isEmpty()||locationHistory.size()<2){
            LocationRecord locationRecord = new LocationRecord();
            locationRecord.location=location;
            locationRecord.timestamp=System.currentTimeMillis();
            bundle.putInt("iscalculate", 0);
            locationHistory.add(locationRecord);
        }
        else{
            // The oldest record is dropped first when more than five are held. The loop below
            // therefore reads at most five weights, indexes 0 to 4, and the list holds at most six
            // after the append.
            if(locationHistory.size()>5)
                locationHistory.removeFirst();
            double averageSpeed=0;
            for(int i=0;i<locationHistory.size();i++){
                LocationRecord locationRecord = locationHistory.get(i);
                double distance = DistanceUtil.getDistance(new LatLng(locationRecord.location.getLatitude(), locationRecord.location.getLongitude()),
                        new LatLng(location.getLatitude(),location.getLongitude()));
                // Example: a stored fix 30 m away and 1000 ms old adds 30 / 1000 / 1000 = 3e-5
                // times its weight. A zero elapsed time gives infinity or NaN, which fails the
                // range check below.
                averageSpeed += distance / (System.currentTimeMillis() - locationRecord.timestamp) / 1000.0 * LocationWeights.weights[i];
            }
            // Only sums strictly inside this range are smoothed; a sum at or beyond either bound
            // leaves the fix unchanged, with iscalculate 0.
            if(averageSpeed > 9.99e-06 && averageSpeed < 5e-05){
                // Moves the new fix to the midpoint with the newest stored fix; for example,
                // longitudes 116.0010 and 116.0020 give 116.0015. This averaged fix is what gets
                // stored and shown.
                location.setLongitude((locationHistory.get(locationHistory.size()-1).location.getLongitude() + location.getLongitude())/2);
                location.setLatitude((locationHistory.get(locationHistory.size()-1).location.getLatitude()+location.getLatitude())/2);
                bundle.putInt("iscalculate",1);
            }else{
                bundle.putInt("iscalculate",0);
            }
            LocationRecord locationRecord = new LocationRecord();
            locationRecord.location=location;
            locationRecord.timestamp=System.currentTimeMillis();
            locationHistory.add(locationRecord);
        }
        return bundle;
    }
    /**
     * Builds a fresh popup holding the start point, destination, passenger phone, and navigation,
     * phone and details rows, and binds the see-task button to toggle it. Each call replaces the
     * previous popup and its view fields.
     */
    private void showPopupWindow(){
        inflater = LayoutInflater.from(this);
        popupView =  inflater.inflate(R.layout.car_easy_driver_task_popupwindow,null);
        startLocationView = (TextView) popupView.findViewById(R.id.et_qi);
        destinationEdit = (AutoCompleteTextView) popupView.findViewById(R.id.et_zhong);
        userPhoneView = (TextView) popupView.findViewById(R.id.userphone);
        navLayout = (LinearLayout) popupView.findViewById(R.id.nav);
        phoneLayout = (LinearLayout) popupView.findViewById(R.id.phone);
        detailsLayout = (LinearLayout) popupView.findViewById(R.id.orderdetails);

        // The popup spans the screen width and is as tall as its content; being focusable, it
        // takes key input while shown.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        userPhoneView.setText(userPhone);
        if(seeTaskButton != null) {
            seeTaskButton.setText(R.string.seetask);
        }
        // The button label follows the popup: shouqi while it is shown, seetask once it is hidden,
        // whichever way it was dismissed.
        seeTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    seeTaskButton.setText(R.string.seetask);
                    popupWindow.dismiss();
                } else {
                    seeTaskButton.setText(R.string.shouqi);
                    popupWindow.showAsDropDown(v);
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                seeTaskButton.setText(R.string.seetask);
            }
        });
        // All three rows route to this activity's onClick, which picks the action by view id.
        navLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);
        // A missing start point, or the literal text null, shows the nullstr placeholder instead.
        if(!TextUtils.isEmpty(upLocation) && !"null".equals(upLocation)){
            startLocationView.setText(upLocation);
        }else{
            startLocationView.setText(getString(R.string.nullstr));
        }
        // Only a real destination is filled in, with the cursor placed after its last character;
        // otherwise the field keeps its layout default.
        if(!TextUtils.isEmpty(downLocation) && !"null".equals(downLocation)){
            destinationEdit.setText(downLocation);
            destinationEdit.setSelection(downLocation.length());
        }
    }

    /**
     * Started when a task starts or opens already running; stopped on a successful end, or when
     * the screen of a running task is destroyed.
     */
    private void startGpsService(){
        Intent intent = new Intent();
        intent.setClass(context, GpsService.class);
        startService(intent);
    }
    private void stopGpsService(){
        Intent intent = new Intent();
        intent.setClass(context, GpsService.class);
        stopService(intent);
    }

    /**
     * 司机开始、结束任务
     */
    private void startTask() {
        // Sends the driver's current position as the start point, with the task id and flag;
        // startwatch is sent empty. The reply reaches onResult while isTracking is true.
        Map<String,String> map = new HashMap<String,String>();
        map.put("longitude","" + myLongitude);
        map.put("latitude","" + myLatitude);
        map.put("id", taskId);
        map.put("taskFlag",taskFlag);
        map.put("startwatch","");
        HttpRequestTask task = new HttpRequestTask(context,null);
        task.setRequestType(0);
        task.setResultCallback(this);
        task.execute(ApiConstants.URL_START_TASK,map);
    }
    private void endTask() {
        // Ends with the car coordinates, not the driver's; confirmStatusChange fills these in
        // before calling. The reply reaches onResult with isTracking false.
        Map<String,String> map = new HashMap<String,String>();
        map.put("longitude","" + carLongitude);
        map.put("latitude","" + carLatitude);
        map.put("id", taskId);
        map.put("taskFlag",taskFlag);
        map.put("endwatch","");
        HttpRequestTask task = new HttpRequestTask(context,null);
        task.setRequestType(0);
        task.setResultCallback(this);
        task.execute(ApiConstants.URL_END_TASK,map);
    }
    /**
     * Only start opens the end dialog, and only empty, waitstart or end opens the start dialog.
     * Any other status makes the button do nothing.
     */
    private void confirmStatusChange() {
        if("start".equals(taskStatus)){
            String dialogTitle = DialogUtils.getString(context,R.string.app_name_tip);
            String dialogMessage = DialogUtils.getString(context,R.string.jiaochenow);
            String confirmBtnText = DialogUtils.getString(context, R.string.dialog_ok);
            String cancelBtnText = DialogUtils.getString(context,R.string.cancel);
            DialogUtils.showConfirmDialog((Activity)context,dialogTitle,new ConfirmDialog.AlertButtonListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    // The car position falls back in order: the last broadcast, then the floats
                    // saved in location.xml, then the driver's own position. Saved values pass
                    // through float, so they keep only about seven significant digits.
                    if(carLatitude == 0 || carLongitude == 0){
                        carLatitude = locationPrefs.getFloat("carlat",0);
                        carLongitude = locationPrefs.getFloat("carlng",0);
                        if(carLatitude == 0 || carLongitude == 0){
                            carLatitude = myLatitude;
                            carLongitude = myLongitude;
                        }
                    }
                    // Still zero after every fallback means there is no position at all, so no
                    // request is sent and a toast is shown instead.
                    if(carLatitude != 0 && carLongitude != 0){
                        // Set before the request so that onResult treats the reply as an end
                        // reply.
                        isTracking = false;
                        endTask();
                    }else{
                        showToast(getString(R.string.locationnowing));
                    }
                }
            }, new ConfirmDialog.AlertButtonListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            }, confirmBtnText, cancelBtnText, dialogMessage,
                    2);
        }else if(TextUtils.isEmpty(taskStatus) || "waitstart".equals(taskStatus) || END.equals(taskStatus)) {
            String dialogTitle = DialogUtils.getString(context,R.string.app_name_tip);
            String dialogMessage = DialogUtils.getString(context,R.string.kaichenow);
            String confirmBtnText = DialogUtils.getString(context, R.string.dialog_ok);
            String cancelBtnText = DialogUtils.getString(context,R.string.cancel);
            DialogUtils.showConfirmDialog((Activity)context,dialogTitle,new ConfirmDialog.AlertButtonListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                    // Either driver coordinate still at zero means no fix has arrived yet, so the
                    // start request is withheld.
                    if (!(myLatitude == 0) && !(myLongitude == 0)) {
                        // Set before the request so that onResult treats the reply as a start
                        // reply.
                        isTracking = true;
                        startTask();
                    }else{
                        showToast(getString(R.string.locationnowing));
                    }
                }
            }, new ConfirmDialog.AlertButtonListener() {
                @Override
                public void onClick(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            }, confirmBtnText, cancelBtnText, dialogMessage,
                    3);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. This reassigns the intent field that initIntentData read.
     */
    private void dialPhone() {
        intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + userPhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Fills a dialog with every detail field of the given task; its confirm button only dismisses
     * it.
     */
    private void showOrderDetails(DriverTaskBean taskBean) {
        View pView = View.inflate(context, R.layout.car_easy_privatecar_details_dilog, null);
        final Dialog dialog = DialogUtils.createDialog(context, pView,getString(R.string.orderdetails));
        TextView snView = (TextView) dialog.findViewById(R.id.sn_name);
        ImageView carImageView = (ImageView)dialog.findViewById(R.id.carimg);
        TextView carNoView = (TextView) dialog.findViewById(R.id.carno_name);
        TextView cartimeView = (TextView) pView.findViewById(R.id.usercartime);
        TextView personView = (TextView) pView.findViewById(R.id.usercarperson);
        TextView personPhoneView = (TextView) pView.findViewById(R.id.userpersonphone);
        TextView upPlaceView = (TextView) pView.findViewById(R.id.upplace);
        TextView downPlaceView = (TextView) pView.findViewById(R.id.downplace);
        TextView personNumView = (TextView) pView.findViewById(R.id.userpersonnum);
        TextView deptView = (TextView) pView.findViewById(R.id.userpersondept);
        TextView dayView = (TextView) pView.findViewById(R.id.usercarday);
        TextView remarkView = (TextView)pView.findViewById(R.id.beizhu);
        Button confirmButton = (Button)pView.findViewById(R.id.confirm_button);
        snView.setText(taskBean.getSn());
        String carImgUrl = taskBean.getCarpic();
        if (!TextUtils.isEmpty(carImgUrl)) {
            // Every https in the URL is replaced by http before loading; the placeholder shows
            // while the image loads.
            Glide.with(context).load(carImgUrl.replace("https","http")).placeholder(R.mipmap.car_easy_driver_caricon).into(carImageView);
        }else{
            carImageView.setImageResource(R.mipmap.car_easy_driver_caricon);
        }
        deptView.setText(taskBean.getFromOrganName());
        remarkView.setText(taskBean.getBeizu());
        dayView.setText(taskBean.getDays());
        carNoView.setText(taskBean.getCarno());
        cartimeView.setText(taskBean.getStartusecartime());
        personView.setText(taskBean.getUsercarname());
        personPhoneView.setText(taskBean.getUsephone());
        upPlaceView.setText(taskBean.getUplocation());
        downPlaceView.setText(taskBean.getDownlocation());
        personNumView.setText(taskBean.getUserpersonnum());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks any installed map app to open at coordinates 0,0. When no app can handle the geo URI,
     * startActivity throws and an alert is shown instead.
     */
    private void openNavigation() {
        try {
            Uri mUri = Uri.parse("geo:0,0");
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(mIntent);
        } catch (Exception e) {
            String dialogTitle = DialogUtils.getString(this, R.string.app_name_tip);
            String dialogMessage = DialogUtils.getString(this, R.string.nomap);
            String confirmBtnText = DialogUtils.getString(this, R.string.dialog_ok);
            DialogUtils.showAlertDialog(this, dialogTitle, null, confirmBtnText, dialogMessage,3);
        }
    }

    /**
     * Detaches from the shared tracker before finishing; onDestroy later runs the same two calls
     * again.
     */
    private void closeActivity() {
        locService.unregisterListener(locationListener);
        locService.stop();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the back button, the status button and the three popup rows.
        switch (v.getId()){
            case R.id.btn_title_back:
                closeActivity();
                break;
            case R.id.phone:
                dialPhone();
                break;
            case R.id.nav:
                openNavigation();
                break;
            case R.id.orderdetails:
                // The task bean is only weakly held, so the details dialog is skipped once the
                // bean has been cleared.
                if(taskBeanRef.get() != null){
                    showOrderDetails(taskBeanRef.get());
                }
                break;
            case R.id.driverstatus:
                confirmStatusChange();
                break;
        }
    }



    @Override
    protected void onDestroy() {
        Log.e("lyyo", "ondestory");
        // Drops any pending popup and GPS-start messages so that none runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        locService.unregisterListener(locationListener);
        locService.stop();
        suggestionSearch.destroy();
        geoCoder.destroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        // These fields are static, so without this they would keep this destroyed map's objects
        // reachable into the next instance.
        if (myMarkerOptions != null) {
            myMarkerOptions = null;
        }
        if (extraOverlayOptions != null) {
            extraOverlayOptions = null;
        }
        if(carMarkerOptions != null){
            carMarkerOptions = null;
        }
        if(carMarker != null){
            carMarker = null;
        }
        if(myMarker != null){
            myMarker = null;
        }
        // Pairs with registerStatusReceiver in onCreate.
        unregisterStatusReceiver();
        // The GPS service is stopped here only while the task is running; a successful end already
        // stopped it in onResult.
        if(!TextUtils.isEmpty(taskStatus) && !"null".equals(taskStatus) && "start".equals(taskStatus)){
            stopGpsService();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must follow the activity's resume and pause.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStart() {
        Log.e("lyyo", "onStart");
        // Lets the delayed popup message build the popup only between onStart and onStop.
        isVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.e("lyyo", "onStop");
        isVisible = false;
        super.onStop();
    }

    /**
     * Handles both start and end replies; isTracking, set by the confirm dialog before sending,
     * picks the branch. Each branch reads result and message from the first map. A fail result
     * shows the message, and any other result is ignored.
     */
    @Override
    public void onResult(Map<String, Object> stringObjectMap, Map<String, String> resultMap) {
        if(isTracking){
            String result = (String)stringObjectMap.get("result");
            String msg = (String)stringObjectMap.get("message");
            if("success".equals(result)){
                // On start success the GPS service runs, the start point is saved for
                // initIntentData to restore, live tracking stops, and a broadcast with the status
                // and id announces the start.
                startGpsService();
                Map<String,String> params = new HashMap<String,String>();
                params.put("longitude","" + myLongitude);
                params.put("latitude","" + myLatitude);
                // Saved under user_info_car with the keys longitude and latitude, which are the
                // keys initIntentData reads.
                DialogUtils.saveParams(context, params, "user_info_car");
                locService.stop();
                taskStatus = "start";
                statusButton.setBackgroundResource(R.drawable.car_easy_driver_endnow);
                statusButton.setText(R.string.endstrnow);
                DialogUtils.showToast((Activity) context,msg);
                Intent intent = new Intent("com.obvoto.careasy.taskstart.privateaction");
                intent.putExtra("status","start");
                intent.putExtra("id",taskId);
                sendBroadcast(intent);
            }else if("fail".equals(result)){
                DialogUtils.showToast((Activity) context,msg);
            }
        }else{
            String result = (String)stringObjectMap.get("result");
            String msg = (String)stringObjectMap.get("message");
            if("success".equals(result)){
                // On end success the GPS service stops, the end broadcast carries only the task
                // id, and the screen closes.
                stopGpsService();
                taskStatus = "end";
                statusButton.setBackgroundResource(R.drawable.car_easy_driver_startnow);
                statusButton.setText(R.string.startstrnow);
                DialogUtils.showToast((Activity) context,msg);
                Intent intent = new Intent("com.obvoto.careasy.taskend.privateaction");
                intent.putExtra("id",taskId);
                sendBroadcast(intent);
                finish();
            }else if("fail".equals(result)){
                DialogUtils.showToast((Activity) context,msg);
            }
        }
    }

    /**
     * Receives car positions as string extras named latitude and longitude; a missing or
     * non-numeric value makes parseDouble throw.
     */
    private class StatusReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction().equals("com.obvoto.careasy.action")){
                carLatitude = Double.parseDouble(intent.getStringExtra("latitude"));
                carLongitude = Double.parseDouble(intent.getStringExtra("longitude"));
                // Saved as floats so that confirmStatusChange can still find the car when the
                // coordinate fields are zero, for example after the screen is reopened.
                prefsEditor.putFloat("carlat",(float)carLatitude);
                prefsEditor.putFloat("carlng", (float) carLongitude);
                prefsEditor.commit();
                carLatLng = new LatLng(carLatitude,carLongitude);
                // One car marker at a time: the old one is removed before the new one is added,
                // and the map is centred on it.
                if(carMarker != null){
                    carMarker.remove();
                }
                carMarkerOptions = new MarkerOptions().position(carLatLng).icon(carIcon);
                carMarker = (Marker) baiduMap.addOverlay(carMarkerOptions);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(carLatLng));
            }
        }
    }
    /**
     * Last car position received; set only by StatusReceiver.
     */
    private LatLng carLatLng;
    /**
     * Status values compared by initIntentData and confirmStatusChange; the handler and other
     * methods use the same strings as literals.
     */
    private static final String WAITSTART = "waitstart";
    private static final String END = "end";
}
