/*
 * Shows a scheduled bus and the user's own position as markers on a Baidu map, and a tap on a
 * marker opens a details bubble. onCreate starts a location client that keeps refreshing the
 * user's coordinates, reads the organisation id, car number and a starting position from the
 * intent, and sets up the map. If the network is up, it then posts a request for the bus's
 * details. The response becomes latInforList, with the bus at index 0 and the user at index 1.
 * initOverlay places one marker for each entry with usable coordinates and tags it with that
 * index, which onMarkerClick uses to find the entry again. The refresh and add buttons run the
 * request again, rebuilding the list and the markers.
 */
package com.obvoto.careasy.activity.schedulebus;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.LonLatInfor;
import com.obvoto.careasy.bean.ScheduledBusLineModel;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BusDetailsLocationActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {
    /**
     * Interval in milliseconds between location fixes, passed to setScanSpan; 5000 asks for a new
     * fix about every five seconds.
     */
    private static final int UPDATE_TIME = 5000;
    private Button backBtn, refreshView, addschbusbtn;
    private MapView mMapView;
    private TextView tv_title_name;
    private BaiduMap mBaiduMap;
    // 自定义图标
    private BitmapDescriptor mymark, busmark;
    private Intent intent;
    private Bundle data;
    private LinearLayout showView;
    private String carNo, organid;
    private boolean networkState;
    /**
     * Points to show, rebuilt on each response: the bus first, then the user's position. A
     * marker's z-index is its entry's index in this list.
     */
    private List<LonLatInfor> latInforList = new ArrayList<>();
    /**
     * Raw coordinates from the latest fix; they stay 0 until one arrives.
     */
    private double myLat = 0;
    private double myLon = 0;
    private String mylanStr;
    private String mylonStr;
    private InfoWindow mInfoWindow;
    /**
     * Markers in the order they were added. Each marker's z-index is set to its entry's position
     * in latInforList, so a click can be mapped back to it.
     */
    private List<Marker> listmarker;
    /**
     * The user's position as text. It comes first from the intent extras, and each fix with a
     * non-zero latitude and longitude replaces it. initOverlay compares coordinate strings against
     * these two fields to choose the icon.
     */
    private String myLatitude;
    private String myLongitude;
    private String myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntent runs after setPosition, so the extras overwrite any fix stored before it.
        // Later non-zero fixes replace them again. checkNetWorkAndShowInfor must follow initView,
        // because its offline branch uses showView directly and initOverlay needs the icons
        // created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_busdetails_location);
        initTitle();
        setPosition();
        initIntent();
        initView();
        checkNetWorkAndShowInfor();
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_myscheduled_budetails);
        backBtn = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        refreshView = (Button) actionBar.getCustomView().findViewById(R.id.refresh_titlebtn);
        tv_title_name = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title_name.setText(R.string.locationinmap);
        backBtn.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    private void initView() {
        networkState = NetworkDetector.detect(this);
        mMapView = (MapView) findViewById(R.id.busCoverLayout);
        showView = (LinearLayout) findViewById(R.id.empty_message_view);
        addschbusbtn = (Button) findViewById(R.id.addschbusbtn);
        // 暂时隐藏放大缩小按钮
        mMapView.showZoomControls(false);
        // 设置比例尺是否显示
        mMapView.showScaleControl(false);
        // 获得地图控件对象
        mBaiduMap = mMapView.getMap();
        // 清除图层
        mBaiduMap.clear();
        // 设置普通模式
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 设置缩放比例
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .zoom(17.0f).build()));
        // The icons are created once here. initOverlay returns without drawing if either one is
        // null.
        mymark = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_location);
        busmark = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_buslocation);
        mBaiduMap.setOnMarkerClickListener(this);
        addschbusbtn.setOnClickListener(this);
    }

    private void initIntent() {
        intent = getIntent();
        if (intent != null) {
            data = intent.getExtras();
            if (data != null) {
                organid = data.getString("organid");
                carNo = data.getString("carNo");
                myLatitude = data.getString("myLat");
                myLongitude = data.getString("myLon");
            }
        }
    }

    /**
     * 设置位置信息
     */
    private void setPosition() {
        // 获取地理位置管理器
        locationClient = new LocationClient(this);
        // Configures a client that reports GPS-first fixes in bd09ll, Baidu's latitude/longitude
        // system, which is the one the map markers use. Each fix goes to myListener.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位模式
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        // 设置定位间隔
        option.setScanSpan(UPDATE_TIME);
        locationClient.setLocOption(option);
        // 注册位置监听器
        locationClient.registerLocationListener(myListener);
        //开启监听
        locationClient.start();
        // Asks the started client for a fix straight away. After that, fixes keep arriving every
        // UPDATE_TIME ms until stopRequestLocation runs.
        locationClient.requestLocation();
    }

    //停止定位功能
    private void stopRequestLocation(){
        // Acts only while the client is started, and it nulls the client afterwards, so a second
        // call does nothing. The listener is unregistered before stop, so no fix reaches it after
        // onDestroy.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(myListener);
            myListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

    private LocationClient locationClient = null;
    /**
     * Stores each fix. If the latitude or longitude formats as "0.0", the fix is treated as no
     * fix, and the last good or intent-supplied position stays in myLatitude and myLongitude. For
     * example, a fix of 31.23, 0.0 updates myLat and myLon but leaves myLatitude unchanged.
     */
    private BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                myLat = location.getLatitude();
                myLon = location.getLongitude();
                mylanStr = myLat + "";
                mylonStr = myLon + "";
                if (!mylanStr.equals("0.0") && !mylonStr.equals("0.0")) {
                    myLatitude = mylanStr;
                    myLongitude = mylonStr;
                }
            }
        }
    };

    /**
     * 检测网络并加载数据
     */
    private void checkNetWorkAndShowInfor() {
        // Connectivity is checked on every call, so the refresh and add buttons see the current
        // network state. When offline, the empty view and a toast appear, and the markers already
        // drawn stay.
        networkState = NetworkDetector.detect(this);
        if (networkState) {
            executeBusDetails();
        } else {
            showView.setVisibility(View.VISIBLE);
            showCustomToast(getString(R.string.net_exception_tip));
        }
    }

    /**
     * 获取详情数据
     */
    private void executeBusDetails() {
        // The request keys are "organid" and "carno". Both values come straight from the intent
        // extras and are null if those extras were absent.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", organid);
        reqParmMap.put("carno", carNo);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // The list is cleared on every response, even a null one. After a failed refresh
                // the old markers stay on the map, but tapping them shows nothing, because the
                // index check in onMarkerClick fails on the empty list.
                latInforList.clear();
                if (resultMap != null) {
                    showView.setVisibility(View.GONE);
                    // This throws if the response lacks any key that getScheduledBusLineModel
                    // reads.
                    ScheduledBusLineModel scheduledBusLineModel = getScheduledBusLineModel(resultMap);
                    final LonLatInfor busloninfor = new LonLatInfor();
                    busloninfor.setLatitude(scheduledBusLineModel.getLatitude());
                    busloninfor.setLongitude(scheduledBusLineModel.getLongitude());
                    busloninfor.setCarno(scheduledBusLineModel.getCarno());
                    busloninfor.setLocation(scheduledBusLineModel.getLocation());
                    busloninfor.setTime(scheduledBusLineModel.getTime());
                    busloninfor.setDirection(getResources().getString(R.string.banchelocation));
                    // The bus entry is added first, so it gets index 0. When its coordinates are
                    // usable, it is also the point the map centres on.
                    latInforList.add(busloninfor);
                    // Turns the bus coordinates into address text for the info window, off the
                    // main thread.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            return BaiduAddress.getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
                        }

                        @Override
                        protected void onPostExecute(String str) {
                            // Runs on the main thread after the lookup, possibly after initOverlay
                            // has drawn. It only changes the list entry, so the bubble shows the
                            // looked-up address from the next tap on. Until then it shows the
                            // model's location text.
                            busloninfor.setLocation(str);
                        }
                    }.execute(scheduledBusLineModel.getLatitude(), scheduledBusLineModel.getLongitude());
                    //我的位置
                    LonLatInfor myloninfor = new LonLatInfor();
                    // Uses the latest position strings. If neither the intent nor a fix supplied
                    // them, they are null, and initOverlay skips this entry with a toast.
                    myloninfor.setLatitude(myLatitude);
                    myloninfor.setLongitude(myLongitude);
                    myloninfor.setLocation(myLocation);
                    myloninfor.setDirection(getResources().getString(R.string.mylocationstr));
                    latInforList.add(myloninfor);
                    initOverlay(latInforList);
                    showCustomToast(getString(R.string.tipbus));
                } else {
                    showView.setVisibility(View.VISIBLE);
                }
            }
        });
        commAsyncTask.execute(Constant.GET_BUS_DETAILS_URL, reqParmMap);
    }

    /**
     * 汇总车辆信息
     *
     * @param modelMap model map
     * @return model
     */
    private ScheduledBusLineModel getScheduledBusLineModel(Map<String, Object> modelMap) {
        // Copies the response fields into a model, and each key read must map to a non-null value
        // or toString throws. The loop never uses its entry and writes the same values on every
        // pass, so the result equals one pass. An empty map returns the model without calling any
        // setter.
        List<String> items = new ArrayList<String>();
        String startwork_startlocation = "", startwork_endlocation = "", gooffwork_startlocation = "", gooffwork_endlocation = "";
        ScheduledBusLineModel schedualBus = new ScheduledBusLineModel();
        Iterator<Map.Entry<String, Object>> iter = modelMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String busname = modelMap.get("busname").toString();
            String busno = modelMap.get("carno").toString();
            String starttime = modelMap.get("worktime").toString();
            String endtime = modelMap.get("hometime").toString();
            String station = modelMap.get("station").toString();
            String time = modelMap.get("time").toString();
            String latitude = modelMap.get("latitude").toString();
            String longitude = modelMap.get("longitude").toString();
            if (!TextUtils.isEmpty(station)) {
                // The pipe is escaped because split takes a regex, in which a bare "|" matches the
                // empty string and would split between every character.
                String[] stationItems = station.split("\\|");
                startwork_startlocation = stationItems[0];
                // For "A|B|C", startwork runs from A to C and gooffwork from C to A. With the
                // single stop "A", every one of the four fields is A.
                startwork_endlocation = stationItems[stationItems.length - 1];
                gooffwork_startlocation = stationItems[stationItems.length - 1];
                gooffwork_endlocation = stationItems[0];
            }
            schedualBus.setBusname(busname);
            schedualBus.setCarno(busno);
            schedualBus.setWorktime(starttime);
            schedualBus.setHometime(endtime);
            schedualBus.setStartwork_startlocation(startwork_startlocation);
            schedualBus.setStartwork_endlocation(startwork_endlocation);
            schedualBus.setGooffwork_startlocation(gooffwork_startlocation);
            schedualBus.setGooffwork_endlocation(gooffwork_endlocation);
            schedualBus.setTime(time);
            schedualBus.setLatitude(latitude);
            schedualBus.setLongitude(longitude);
            schedualBus.setStation(station);
        }
        return schedualBus;
    }

    /**
     * mark处理
     */
    private void initOverlay(List<LonLatInfor> listItems) {
        // Returns before clearing anything if initView has not yet set the icons and map view.
        if (mymark == null || busmark == null || mMapView == null) {
            return;
        }
        // Rebuilds all markers and replaces listmarker, so onMarkerClick accepts only markers from
        // the latest call.
        mBaiduMap.clear();
        List<LatLng> listLatLng = new ArrayList<LatLng>();
        //多个点信息
        listmarker = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            String lat = listItems.get(i).getLatitude();
            String lon = listItems.get(i).getLongitude();
            // An entry with a blank or "null" coordinate gets no marker, only a toast, with one
            // toast for each such entry.
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon) && !"null".equals(lat) && !"null".equals(lon)) {
                //我的位置为自定义图标
                if (lat.equals(myLatitude) && lon.equals(myLongitude)) {
                    // Parsing throws on any text other than a number, except blank or "null",
                    // which are filtered above. The icon depends on the coordinate strings, not on
                    // the entry's direction, so a bus reported at exactly the user's strings also
                    // gets the user icon.
                    listLatLng.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
                    MarkerOptions ooA = new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                            .icon(mymark).zIndex(9).draggable(true);
                    ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
                    Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
                    // Replaces zIndex(9) with the list index, which onMarkerClick reads back
                    // through getZIndex() as an index into latInforList.
                    marker.setZIndex(i);
                    listmarker.add(marker);
                } else {
                    listLatLng.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
                    MarkerOptions ooA = new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                            .icon(busmark).zIndex(9).draggable(true);
                    ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
                    Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
                    marker.setZIndex(i);
                    listmarker.add(marker);
                }
            } else {
                showCustomToast(getString(R.string.nocarlocation));
            }
        }
        // This list is empty when no entry had usable coordinates, and the map then stays where it
        // was. Otherwise newLatLng moves only the centre and keeps the zoom of 17 set in initView.
        if (listLatLng.size() != 0) {
            //地图移动
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(listLatLng.get(0));
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    @Override
    protected void onResume() {
        // The MapView needs the activity's resume, pause and destroy calls forwarded to it.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the map view is destroyed.
        stopRequestLocation();
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            // Both buttons repeat the request after checking the network again.
            case R.id.refresh_titlebtn:
                checkNetWorkAndShowInfor();
                break;
            case R.id.addschbusbtn:
                checkNetWorkAndShowInfor();
                break;
        }
    }

    /**
     * 地图mark点击事件
     *
     * @param marker mark
     * @return boolean
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onMarkerClick(Marker marker) {
        // A fresh bubble layout is inflated on each tap.
        View view = getLayoutInflater().inflate(R.layout.car_easy_busdetails_mappop, null);
        TextView strView = (TextView) view.findViewById(R.id.str);
        TextView carNoView = (TextView) view.findViewById(R.id.carNobus);
        TextView carlocationView = (TextView) view.findViewById(R.id.carlocation);
        TextView updatetimeView = (TextView) view.findViewById(R.id.updatetime);
        // The z-index stored in initOverlay is the entry's position in latInforList. The
        // membership check confirms the tapped marker is one stored in listmarker.
        int index = marker.getZIndex();
        if (listmarker.contains(marker) && latInforList != null && index < latInforList.size()) {
            String flag = latInforList.get(index).getDirection();
            // The entry's direction text, not its icon, decides the layout. The user's own entry
            // hides the car number and the update time.
            if (getResources().getString(R.string.mylocationstr).equals(flag)) {
                carNoView.setVisibility(View.GONE);
                updatetimeView.setVisibility(View.GONE);
                strView.setText(latInforList.get(index).getDirection());
                carlocationView.setText(latInforList.get(index).getLocation());
            } else {
                carNoView.setVisibility(View.VISIBLE);
                updatetimeView.setVisibility(View.VISIBLE);
                strView.setText(latInforList.get(index).getDirection());
                carNoView.setText(latInforList.get(index).getCarno());
                updatetimeView.setText(latInforList.get(index).getTime());
                carlocationView.setText(latInforList.get(index).getLocation());
            }
            LatLng ll = marker.getPosition();
            // The bubble is a bitmap made from the inflated view and placed at the marker's
            // position with a y offset of -47.
            mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, null);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        // Returns true for every tap, even one that matched no entry, which marks the tap as
        // handled by this listener.
        return true;
    }
}
