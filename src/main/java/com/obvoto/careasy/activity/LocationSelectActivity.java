/*
 * Lets the user pick a place on a Baidu map and returns its text address to the caller. Start-up
 * runs initViews before startLocation, because the location callback draws on the map, icon and
 * geocoder that initViews creates. The first location fix places a marker, centres the map there
 * and reverse-geocodes it. After that, each finished map move reverse-geocodes the new map centre.
 * Every successful reverse-geocode reply writes an address into locationText, and the confirm
 * button sends that text back with result code 9 under the "location" extra.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvoto.careasy.R;

public class LocationSelectActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    private TextView locationText;
    private LocationClient locationClient = null;
    private BitmapDescriptor myLocationIcon;
    private BitmapDescriptor selectIcon;
    private MapView mapView;
    private BaiduMap baiduMap;
    private Button locationButton;
    /**
     * Registered with the location client in startLocation and set to null in stopLocation, so a
     * second startLocation call after a stop would register null.
     */
    private LocationReceiver locationListener = new LocationReceiver();
    /**
     * Both fields are static, so they belong to the class rather than to one activity instance.
     * currentMarker holds the marker for the device position, and it is removed before a new
     * marker is added.
     */
    private static OverlayOptions markerOptions;
    private static Marker currentMarker;
    private ProgressBar progressBar;
    private GeoCoder geoCoder = null;
    private ImageView markerImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before initViews looks up views, and initViews
        // must run before startLocation so baiduMap, myLocationIcon and geoCoder exist when the
        // first fix arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_location_selected);
        initActionBar();
        initViews();
        startLocation();
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's lifecycle events passed to it by hand, here and in onResume
        // and onDestroy.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop first. Then the map view is destroyed, the two bitmap descriptors
        // are recycled, and the geocoder is destroyed. The fields are nulled so nothing reuses a
        // released object.
        stopLocation();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (selectIcon != null) {
            selectIcon.recycle();
            selectIcon = null;
        }
        if (myLocationIcon != null) {
            myLocationIcon.recycle();
            myLocationIcon = null;
        }
        if (currentMarker != null) {
            currentMarker = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView titleView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.locationselected));
        Button back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows just the custom title and back button
        // layout, not the default title or icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews(){

        mapView = (MapView) findViewById(R.id.mymapCoverLayout);
        locationText = (TextView) findViewById(R.id.showlocation);
        locationButton = (Button) findViewById(R.id.getlocation);
        progressBar = (ProgressBar) findViewById(R.id.carviewrefresh);
        markerImage = (ImageView) findViewById(R.id.marker);

        // The spinner stays visible from start-up until onMapStatusChangeFinish hides it.
        progressBar.setVisibility(View.VISIBLE);

       /*
        隐藏缩放控件
        */
        mapView.showZoomControls(false);
        /**
         * 隐藏比例尺控件
         */
        mapView.showScaleControl(false);

        /**
         * 获取地图控制器
         */
        baiduMap = mapView.getMap();
        /**
         * 清空地图
         */
        baiduMap.clear();
        /**
         * 设置地图模式为普通模式
         */
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        /**
         * 设置缩放级别
         */

        MapStatus mMapStatus = new MapStatus.Builder()
                .zoom(17)
                .build();
        // Only the zoom level is set here, so the map keeps its default centre until the first
        // location fix moves it.
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        myLocationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_location);
        selectIcon = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_location_select_icon);
        locationButton.setOnClickListener(this);
        // Reverse-geocode replies arrive in onGetReverseGeoCodeResult. Map movement callbacks
        // arrive in the onMapStatusChange methods, which start the reverse geocoding of the map
        // centre.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // "bd09ll" asks for latitude and longitude in Baidu's own coordinate system, which is the
        // one the Baidu map uses for LatLng positions.
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.GpsFirst);
        option.setProdName("CarEasyApp");
        // The scan span asks for a fix every 5000 ms. The receiver stops the client on its first
        // non-null fix, so in practice only one fix is used.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true); // 确定是否获取地址信息
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        locationClient.start();
        // requestLocation asks for a fix at once instead of waiting for the first scan interval.
        locationClient.requestLocation();
    }

    private void stopLocation() {
        // The isStarted guard and the nulling of locationClient make repeated calls harmless, such
        // as the call from the receiver and the later one from onDestroy.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

    private void confirmLocation() {
        String locationSelected = locationText.getText().toString().trim();
        // A selection is rejected when the text is empty or still equals the loading placeholder
        // string, meaning no address has been resolved yet.
        if (TextUtils.isEmpty(locationSelected) || getString(R.string.loadingnoews).equals(locationSelected)) {
            showToastRes(R.string.carlocationerrorwei);
        } else {
            Intent intent = new Intent();
            intent.putExtra("location", locationSelected);
            // The caller has to check for result code 9 and read the "location" string extra to
            // get the chosen address.
            setResult(9, intent);
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getlocation:
                confirmLocation();
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null reply or any error code only shows a toast. locationText keeps its previous
        // value.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LocationSelectActivity.this, R.string.noresult, Toast.LENGTH_SHORT).show();
        }else {
            // Centres the map on the location the geocoder resolved.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(reverseGeoCodeResult.getLocation()));

            //poi信息
            String city="";
            // Only the first POI is used, because the loop breaks after one pass. Its address and
            // name are joined with no separator.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.getPoiList() != null) {
                for (PoiInfo p:reverseGeoCodeResult.getPoiList()) {
                    city=p.address+p.name;
                    System.out.println("位置： " + p.address + " 姓名： " + p.name);
                    break;
                }
            }

            // If there are no POIs, or the first one gives an empty string, the address is built
            // from city, district, street and street number, again with no separators.
            if(TextUtils.isEmpty(city)){
                city=reverseGeoCodeResult.getAddressDetail().city+reverseGeoCodeResult.getAddressDetail().district
                        +reverseGeoCodeResult.getAddressDetail().street+reverseGeoCodeResult.getAddressDetail().streetNumber;
            }

            locationText.setText(city);
        }
    }

    /**
     * 地图移动中
     */

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // The spinner is shown while the map is moving and hidden again when the move finishes.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }


    /**
     * 地图移动结束
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        progressBar.setVisibility(View.GONE);
        // The target of the map status is the map centre, so the address that is looked up is the
        // point under the centre of the map view.
        LatLng ll = baiduMap.getMapStatus().target;
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(ll);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }


    /**
     * Receives fixes from the location client. Its first non-null fix seeds the map position and
     * the first address.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location) {
                // Removes the marker from any earlier fix so only one position marker is on the
                // map.
                if (currentMarker != null) {
                    currentMarker.remove();
                }
                // Stops the client after this fix, so periodic updates do not keep moving the map
                // while the user is choosing a point.
                stopLocation();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                markerOptions = new MarkerOptions().position(latLng).icon(myLocationIcon);
                currentMarker = (Marker) baiduMap.addOverlay(markerOptions);
                // zIndex 1 sets the drawing order of this marker relative to other overlays.
                currentMarker.setZIndex(1);
                currentMarker.setPosition(latLng);
                // Animates the map centre to the fix and shows markerImage. It then
                // reverse-geocodes the fix so locationText gets an address without the user moving
                // the map.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                markerImage.setVisibility(View.VISIBLE);
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(latLng);
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
            }
        }
    }

}
