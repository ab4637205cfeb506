/*
 * Shows a Baidu map around the pick-up place named in the launching intent and keeps the pick-up
 * label in step with the map centre. A LocationClient reports a fix every 5 seconds. On the first
 * fix the map centres on the user and the intent's address is forward-geocoded within the user's
 * city, and a successful result moves the map to that address. Whenever a map move finishes, the
 * centre is reverse-geocoded and the first POI name becomes the new pick-up place. The flags
 * pendingGeocode, centerOnUser and updateUpPlace are shared by the location listener and the
 * geocoder callbacks and decide which of these steps run for each event.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvoto.careasy.R;
import com.obvoto.careasy.view.ProgressWheel;

import java.util.List;

public class NearByCarsActivity extends BaseActivity implements BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, OnGetGeoCoderResultListener {
    private ProgressWheel progressWheel;
    private TextView upPlaceTextView;
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Last known position, written both by location fixes and by a successful forward geocode.
     */
    private double latitude,longitude;
    private LatLng currentLatLng;
    private LocationClient locationClient = null;
    private LocationReceiver locationListener = new LocationReceiver();
    GeoCoder geoCoder = null;
    private Intent intent;
    private Bundle extras;
    private String upLocation;
    /**
     * Set when forward geocoding fails, so the next location fix recentres the map on the user.
     */
    private boolean centerOnUser = false;
    /**
     * Stays true until the first location fix has started the forward geocode of upLocation.
     */
    private boolean pendingGeocode = true;
    /**
     * Cleared together with the forward geocode so the reverse-geocode result caused by the first
     * recentring does not overwrite the intent's pick-up text; the next result that carries a POI
     * list sets it back.
     */
    private boolean updateUpPlace = true;
    private String city = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_cars);
        initActionBar();
        initViews();
        // readIntent runs after initViews because it writes to upPlaceTextView and progressWheel.
        readIntent();
        initMap();
    }
    private void initMap() {
        // 设置地图是否显示缩放控件
        mapView.showZoomControls(true);
        // 设置地图是否显示比例尺控件
        mapView.showScaleControl(true);
        baiduMap.clear();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Zoom level 16 is set before any location arrives; later animations change only the
        // centre.
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build());
        baiduMap.setMapStatus(msu);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll yields Baidu latitude/longitude coordinates, which the map and geocoder take
        // directly.
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.GpsFirst);
        // A scan span of 5000 ms makes the client report a fix every five seconds, so
        // onReceiveLocation keeps firing while the screen is open.
        option.setScanSpan(5000);
        // Address data is needed for bdLocation.getCity(), which scopes the forward geocode.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // The spinner is shown while the map moves and hidden again when the
                // reverse-geocode result arrives.
                progressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                System.out.println("hbMapFinish"+"longitude"+ mapStatus.target.longitude + "latitude" + mapStatus.target.latitude);
                // Each finished move, including those started by animateMapStatus, asks for the
                // address at the new centre; the answer arrives in onGetReverseGeoCodeResult.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
            }
        });
    }
    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On failure the message tells the user the pick-up place could not be resolved and that
        // nearby cars for the current location will be shown; the recentring happens on the next
        // fix.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showMessage("解析上车地点失败将为您推荐当前位置附近车辆");
            centerOnUser = true;
        } else {
            longitude = result.getLocation().longitude;
            latitude = result.getLocation().latitude;
            System.out.println("hblongitude"+longitude+"latitude"+latitude);
            currentLatLng = new LatLng(latitude, longitude);
            // The move ends in a reverse geocode, which may update the label if the earlier
            // reverse-geocode result carried a POI list and so reset updateUpPlace.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
            centerOnUser = false;
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Hidden for every result, including a null or failed one.
        progressWheel.setVisibility(View.GONE);
        if (result != null && result.getPoiList() != null) {
            List<PoiInfo> poiList = result.getPoiList();
            // Only the first POI's name is used; for example, a list [A, B] sets the label to A.
            if (updateUpPlace && !poiList.isEmpty()) {
                upLocation = poiList.get(0).name;
                upPlaceTextView.setText(upLocation);
            }
            // Re-enables label updates after the one skipped result; a null result or null POI
            // list leaves the flag unchanged.
            updateUpPlace = true;
        }
    }
    @Override
    protected void onDestroy() {
        pendingGeocode = true;
        // The location client is stopped first, ending the fixes whose handler drives the map and
        // geocoder that are torn down below.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume and pause calls forwarded to it so it can resume and
        // pause its rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void initViews() {
        progressWheel = (ProgressWheel) findViewById(R.id.interpolated);
        upPlaceTextView = (TextView) findViewById(R.id.upPlaceTextView);
        mapView = (MapView) findViewById(R.id.nearByMapView);
        baiduMap = mapView.getMap();
    }

    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setCustomView(R.layout.car_easy_rent_scheduled_bus);
        TextView textView = (TextView) actionbar.getCustomView().findViewById(R.id.actionbar_title);
        textView.setText(getResources().getString(R.string.nearbycars));
        Button backButton = (Button) actionbar.getCustomView().findViewById(R.id.btn_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    }
    private void readIntent() {
        intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                // upLocation is null if the key is absent; the progress wheel is hidden only when
                // extras exist.
                upLocation = extras.getString("uplocation");
                upPlaceTextView.setText(upLocation);
                progressWheel.setVisibility(View.GONE);
            }
        }
    }
    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Position and city are refreshed on every fix, even when neither branch below runs.
            city = bdLocation.getCity();
            longitude = bdLocation.getLongitude();
            latitude = bdLocation.getLatitude();
            currentLatLng = new LatLng(latitude, longitude);
            if (centerOnUser) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
                centerOnUser = false;
            }
            // Runs once: the map is centred on the user and the intent address is geocoded within
            // the fix's city, with the result handled in onGetGeoCodeResult.
            if (pendingGeocode) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
                geoCoder.geocode(new GeoCodeOption().city(city).address(upLocation));
                pendingGeocode = false;
                updateUpPlace = false;
            }
        }
    }

}
