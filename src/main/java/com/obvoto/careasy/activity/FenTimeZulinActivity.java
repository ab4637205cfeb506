/*
 * Shows a map centred on the device position and marks nearby time-share rental vehicles on it,
 * under three buttons for renting, returning and charging. onCreate sets up the views and map
 * controller, starts the location client, then reads the stored user values. The first fix that
 * LocationReceiver gets fills baseLat/baseLng and selectedLat/selectedLng and calls fetchNearby.
 * fetchNearby runs a NearbyTask, which fills vehicleList off the UI thread and hands it to
 * showVehicles to draw. Because selectedLat is set on that first fix, fixes arriving later at the
 * one-second scan span change nothing, and onDestroy releases the map and stops location updates.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obvoto.careasy.activity.applycar.ApplyCarToCompanyActivity;
import com.obvoto.careasy.model.BusLocation;
import com.obvoto.careasy.util.ActivityRegistry;
import com.obvoto.careasy.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Function: 分时租赁
 *
 */
public class FenTimeZulinActivity extends Activity implements View.OnClickListener {

    private ImageView titleBackButton;
    private MapView mapView;
    private LinearLayout zuCarLayout, huanCarLayout, chargeLayout;

    /**
     * myLocationIcon marks the vehicle standing at the selected position and fenZuIcon is the
     * default marker; onDestroy nulls both, which makes showVehicles return early.
     */
    private Drawable myLocationIcon, fenZuIcon;
    private VehicleOverlay overlay;
    private SharedPreferences prefs;

    private String userId, organId, areaId, centerOrganId, serverModel, law;

    /**
     * String forms of the first fix; they stay null until it arrives, and showVehicles compares
     * vehicle coordinates against them as text.
     */
    String selectedLat, selectedLng;
    String tagText, remarkText, noteText;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Raw list of BusLocation; loadVehicleData appends five entries per call and nothing in this
     * class clears it.
     */
    List vehicleList = new ArrayList();

    private MapController mapController = null;
    /**
     * Zero until the first fix, after which loadVehicleData offsets its coordinates from these.
     */
    double baseLng = 0, baseLat = 0;

    LocationClient locationClient = null;
    /**
     * Created during field initialisation so it holds this activity; stopLocation unregisters it
     * and sets it to null.
     */
    private BDLocationListener locationListener = new LocationReceiver(this);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_fen_time_zulin);

        AppManager.getInstance().addActivity(this);
        ActivityRegistry.getInstance().addActivity(this);

        // 初始化
        initViews();

        initLocation();

        loadPrefs();
    }

    private void initViews() {
        titleBackButton = (ImageView) findViewById(R.id.btn_title_back);
        mapView = (MapView) findViewById(R.id.mymapCoverLayout);
        zuCarLayout = (LinearLayout) findViewById(R.id.zucar);
        huanCarLayout = (LinearLayout) findViewById(R.id.huancar);
        chargeLayout = (LinearLayout) findViewById(R.id.chongdian);

        // 监听事件
        titleBackButton.setOnClickListener(this);
        zuCarLayout.setOnClickListener(this);
        huanCarLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);

        myLocationIcon = getResources().getDrawable(R.drawable.car_easy_my_location);
        fenZuIcon = getResources().getDrawable(R.drawable.car_easy_fen_zu_icon);

        // Shows zoom buttons, lets the map take taps and opens at zoom level 16.
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapController.enableClick(true);
        mapController.setZoom(16);
    }

    private void loadPrefs() {
        // A missing servermodel or law reads as "0"; every other missing
        // key reads as an empty string.
        prefs = getSharedPreferences("rempsw.xml", MODE_PRIVATE);
        organId = prefs.getString("organid", "");
        userId = prefs.getString("userid", "");
        areaId = prefs.getString("areaid", "");
        centerOrganId = prefs.getString("centerOrganid", "");
        serverModel = prefs.getString("servermodel", "0");
        law = prefs.getString("law", "0");
    }

    // 模拟数据
    final void loadVehicleData() {
        // Each latitude or longitude is added numerically before "+ \"\"" turns it into text,
        // because the expression is evaluated left to right; with baseLat 31.82, the first entry
        // gets "31.825".
        String time = dateFormat.format(new Date());
        vehicleList.add(new BusLocation("皖A1209A", "行驶", "未知", "合肥市蜀山区长江西路", "东南", time, baseLat + 0.005 + "", baseLng +  0.002 + ""));
        vehicleList.add(new BusLocation("皖A1209B", "行驶", "未知", "合肥市蜀山区长江西路", "东南", time, baseLat + 0.001 + "", baseLng - 0.009 + ""));
        vehicleList.add(new BusLocation("皖A1209C", "行驶", "未知", "合肥市蜀山区长江西路", "东南", time, baseLat + 0.002 + "", baseLng +  0.06 + ""));
        vehicleList.add(new BusLocation("皖A1209D", "行驶", "未知", "合肥市蜀山区长江西路", "东南", time, baseLat - 0.005 + "", baseLng -  0.0021 + ""));
        vehicleList.add(new BusLocation("皖A1209E", "行驶", "未知", "合肥市蜀山区长江西路", "东南", time, baseLat - 0.002 + "", baseLng +  0.015 + ""));

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // Turns on GPS, asks for bd09ll (Baidu latitude/longitude) coordinates, prefers GPS, and
        // asks for a fix every 1000 ms.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        // start begins the update cycle and requestLocation asks for a fix right away, so the
        // first one does not wait out a full scan span.
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Runs only while the client is started, so calling it a second time does nothing.
        if(locationClient != null && locationClient.isStarted()){
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }


    /**
     * Each call builds a fresh overlay and clears the map's overlays first, so only the latest
     * list is shown; entries whose latitude or longitude is the literal text "null" are skipped.
     */
    final void showVehicles(List list) {
        if (myLocationIcon == null || fenZuIcon == null || mapView == null) {
            return;
        }

        overlay = new VehicleOverlay(this, fenZuIcon, mapView);
        mapView.getOverlays().clear();
        mapView.getOverlays().add(overlay);

        String lat = null, lng = null;
        for (int i = 0; i < list.size(); i++) {
            lat = ((BusLocation) list.get(i)).getLatitude();
            lng = ((BusLocation) list.get(i)).getLongitude();

            if (!lat.equals("null") && !lng.equals("null")) {
                double doubleLat = Double.parseDouble(lat.trim());
                double doubleLng = Double.parseDouble(lng.trim());
                // GeoPoint takes microdegrees as ints: 31.825 becomes 31825000.
                GeoPoint point = new GeoPoint((int) (doubleLat * 1E6), (int) (doubleLng * 1E6));
                OverlayItem item = new OverlayItem(point, "item" + i, "item" + i);

                // A vehicle whose coordinate text equals the selected position gets the
                // my-location icon; every other item keeps the overlay's default marker.
                if (lat.equals(selectedLat) && lng.equals(selectedLng)) {
                    item.setMarker(myLocationIcon);
                }
                overlay.addItem(item);
            }
        }

        // Redraws the map so the items just added appear.
        mapView.refresh();

        // The camera moves to the first vehicle in the list, not to the device position.
        if (list.size() != 0) {
            lat = ((BusLocation) list.get(0)).getLatitude();
            lng = ((BusLocation) list.get(0)).getLongitude();

            double doubleLat = Double.parseDouble(lat);
            double doubleLng = Double.parseDouble(lng);
            GeoPoint point = new GeoPoint((int) (doubleLat * 1E6), (int) (doubleLng * 1E6));
            MapController mc = mapView.getController();
            mc.animateTo(point);
        }
    }

    /* ==================获取附近的车辆================== */
    final void fetchNearby() {
        // Runs only after a fix has filled both selected coordinates.
        if(!TextUtils.isEmpty(selectedLat) && !TextUtils.isEmpty(selectedLng)) {
            NearbyTask task = new NearbyTask(this);
            task.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy tears the map down before dropping the reference, and then stops location
        // updates.
        if (mapView != null) {
            mapView.destroy();
            mapView = null;
        }
        myLocationIcon = null;
        fenZuIcon = null;

        stopLocation();

        finish();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The MapView follows the activity's pause and resume; StatService records the page visit
        // in matching pairs.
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

    // 租借车辆
    private void startApplyActivity() {
        Intent intent = new Intent(FenTimeZulinActivity.this, ApplyCarToCompanyActivity.class);
        Bundle bundle = new Bundle();
        Log.v("---ly---", organId + "--" + userId + "--" + areaId + "--" + centerOrganId + "--" + serverModel + "--" + law);
        // The organisation id and name sent on are fixed values; only userid comes from the stored
        // preferences.
        bundle.putString("organid", "105");
        bundle.putString("organname", "星河出行集团");
        bundle.putString("userid", userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    // 还车
    private void showExchangeMessage() {
        Toast.makeText(this, "正在开发中，敬请期待...", Toast.LENGTH_SHORT).show();
    }
    // 充电
    private void showChargeMessage() {
        Toast.makeText(this, "正在开发中，敬请期待...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The return and charge buttons only show a short toast.
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.zucar:
                startApplyActivity();
                break;
            case R.id.huancar:
                showExchangeMessage();
                break;
            case R.id.chongdian:
                showChargeMessage();
                break;
        }
    }

    /** 分时租赁车辆图层 */
    static class VehicleOverlay extends com.baidu.mapapi.map.ItemizedOverlay<OverlayItem> {
        /**
         * The given marker is the default for every item that sets none of its own.
         */
        VehicleOverlay(FenTimeZulinActivity activity, Drawable marker, MapView mapView) {
            super(marker, mapView);
        }
    }

    /** 定位到当前位置后, 以此为中心取附近车辆 */
    static class LocationReceiver implements BDLocationListener {
        private final FenTimeZulinActivity activity;

        LocationReceiver(FenTimeZulinActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceiveLocation(com.baidu.location.BDLocation location) {
            // 只按第一次取到的位置取一次附近车辆
            if (location == null || activity.selectedLat != null) {
                return;
            }
            // Keeps both the numeric form, for offsets, and the text form, for comparison and for
            // the "not yet located" check.
            activity.baseLat = location.getLatitude();
            activity.baseLng = location.getLongitude();
            activity.selectedLat = location.getLatitude() + "";
            activity.selectedLng = location.getLongitude() + "";
            activity.fetchNearby();
        }
    }

    /** 取附近的分时租赁车辆并标在地图上 */
    static class NearbyTask extends android.os.AsyncTask<Void, Void, List> {
        private final FenTimeZulinActivity activity;

        NearbyTask(FenTimeZulinActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List doInBackground(Void... params) {
            // Runs on a worker thread and returns the activity's own vehicleList object rather
            // than a new list.
            activity.loadVehicleData();
            return activity.vehicleList;
        }

        @Override
        protected void onPostExecute(List list) {
            // Runs on the UI thread, where drawing on the map is allowed.
            activity.showVehicles(list);
        }
    }
}
