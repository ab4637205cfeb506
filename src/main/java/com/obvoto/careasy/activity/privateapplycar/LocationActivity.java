/*
 * Shows vehicle positions for one application on a Baidu map. onCreate reads the "applyid" extra,
 * sets the map to zoom 15 and requests ApiConstants.LOCATION_URL. On a "success" result, onResult
 * parses model.list into locations and drawMarkers places one marker per entry that has
 * coordinates. Each marker's z-index is set to the entry's list position. onMarkerClick uses that
 * index to fill an info window from the same list, and a map click hides the window. The MapView
 * lifecycle calls are forwarded from the activity's own.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.bean.LocationBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity implements BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, HttpRequestTask.ResultCallback {

    /**
     * Read from the "applyid" extra; when it is null or empty, no location request is made.
     */
    private String applyId;

    private final String logTag = "ccMagic_";

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Replaced on every successful result. Marker z-indexes are indexes into this list, so it must
     * match the markers currently drawn.
     */
    private List<LocationBean> locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_easy_rent_location);

        readApplyId();

        initActionBar();

        initMap();
        // 请求申请单的位置数据
        requestLocations();
    }

    private void readApplyId() {
        applyId = getIntent().getStringExtra("applyid");
    }

    // 初始化标题
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView titleTextv = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTextv.setText(getResources().getString(R.string.service_lication));
        Button btnBack = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    // 初始化地图
    private void initMap() {
        mapView = (MapView) findViewById(R.id.locationAndTraceMapView);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Only the zoom is set here; drawMarkers later moves the center to the first drawn
        // location.
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build());
        baiduMap.setMapStatus(msu);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMarkerClickListener(this);
    }

    // 请求申请单的位置数据
    private void requestLocations() {

        Log.v(logTag, "applyId:" + applyId);
        // With an empty id the map simply stays empty and onResult never runs.
        if (!TextUtils.isEmpty(applyId)) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("applyid", applyId);
            HttpRequestTask requestTask = new HttpRequestTask(this, null);
            requestTask.setRequestMode(0);
            requestTask.setResultCallback(this);
            requestTask.execute(ApiConstants.LOCATION_URL, paramsMap);
        }
    }

    @Override
    public void onResult(Map<String, Object> resultMap, Map<String, String> params) {
        // Both values are read before branching, so a result lacking "result" or "message" throws
        // here, outside the try block below.
        String result = resultMap.get("result").toString();
        String message = resultMap.get("message").toString();
        if ("success".equals(result)) {
            try {
                String jsonData = resultMap.get("model").toString();
                Map map = JsonUtils.toMap(jsonData);
                // The fallback gives the lookup below a "list" key when the model does not parse
                // as an object.
                if (map == null) {
                    map = new HashMap<>();
                    map.put("list", "");
                }
                String listData = map.get("list").toString();
                locations = JsonUtils.fromJson(listData, new TypeToken<List<LocationBean>>() {
                });
                drawMarkers();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(message);
        }
    }

    private void drawMarkers() {
        // Removes the markers of any earlier result before drawing, so they do not pile up.
        baiduMap.clear();
        // Counts every entry, including those skipped for missing coordinates, so a marker's
        // z-index always equals its entry's position in locations.
        int i = 0;
        boolean firstFlag = true;
        for (LocationBean locationBean : locations) {
            String latitude = locationBean.getLatitude();
            String longtitude = locationBean.getLongitude();
            BitmapDescriptor locationMarker = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_rent_my_task_driver);
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longtitude)) {
                // A non-numeric coordinate makes Double.valueOf throw NumberFormatException, which
                // the handler in onResult does not catch.
                LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longtitude));
                // Only the first entry with coordinates recenters the map.
                if (firstFlag) {
                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                    baiduMap.animateMapStatus(msu);
                    firstFlag = false;
                }
                OverlayOptions markerOption = new MarkerOptions().position(latLng).icon(locationMarker).zIndex(9).draggable(true);
                ((MarkerOptions) markerOption).animateType(MarkerOptions.MarkerAnimateType.grow);
                // setZIndex on the returned Marker replaces the 9 given in the options. For
                // example, the third entry gets z-index 2 even if the second entry was skipped.
                baiduMap.addOverlay(markerOption).setZIndex(i);
            }
            // zIndex 与列表下标一致，供点击时取数据
            i++;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Returning false leaves POI clicks unhandled here.
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        View view = null;
        // The z-index is read back as the index into locations.
        int zIndex = marker.getZIndex();
        Log.v(logTag, "marker.ZIndex：" + zIndex);
        view = buildInfoWindowView(zIndex);
        // The window is anchored at the marker's position with a vertical offset of -47.
        InfoWindow infoWindow = new InfoWindow(view, marker.getPosition(), -47);
        baiduMap.showInfoWindow(infoWindow);
        // Returning true marks the click as handled by this listener.
        return true;
    }

    private View buildInfoWindowView(int zIndex) {
        View view = LayoutInflater.from(this).inflate(R.layout.car_easy_rent_location_infowindow, null);
        TextView carNoTextView = (TextView) view.findViewById(R.id.carNo);
        TextView carDirectionTextView = (TextView) view.findViewById(R.id.carDirection);
        TextView carSpeedTextView = (TextView) view.findViewById(R.id.carSpeed);
        TextView cardateTextView = (TextView) view.findViewById(R.id.cardate);
        TextView carlocationTextView = (TextView) view.findViewById(R.id.carlocation);

        carNoTextView.setText(locations.get(zIndex).getCarno());
        carDirectionTextView.setText(locations.get(zIndex).getDirection());
        String status = locations.get(zIndex).getStatus();
        // A status equal to "静止" is shown alone. Any other status gets the speed appended, e.g.
        // status S with speed 60 shows "S(60公里/小时)".
        if ("静止".equals(status)) {
            carSpeedTextView.setText(status);
        } else {
            carSpeedTextView.setText(locations.get(zIndex).getStatus() + "(" + locations.get(zIndex).getSpeed() + "公里/小时)");
        }
        cardateTextView.setText(locations.get(zIndex).getTime());
        carlocationTextView.setText(locations.get(zIndex).getLocation());
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed along with the activity; onResume and onPause below forward to
        // it the same way.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
