/*
 * Map of nearby shuttle buses. onCreate starts a GPS-enabled location client in bd09ll
 * coordinates. The first non-null fix stops it, centres the map with a marker and posts the
 * latitude and longitude to SCHEDULED_BUS_POSITION_URL. postFormComplete turns the reply's
 * model.list into bus rows, adds one marker per bus and fills the list, showing the empty view
 * when there are none. The MapView follows the activity's resume, pause and destroy calls.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近班车: 定位到当前位置后, 向服务器查询附近班车的位置, 在地图上标出并列出(班车名称、车牌、距离)
 */
public class NearByBusByMapActivity extends BaseActivity implements HttpPostAsyncTask.PostFormCompleteListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ListView busListView;
    private LinearLayout showView;
    private LocationClient locationClient;
    /**
     * Rebuilt on each server reply; each entry is read for latitude, longitude, busname, carno and
     * distance.
     */
    private List<Map<String, String>> busList = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_nearby_bus_map);
        initTitle();
        mMapView = (MapView) findViewById(R.id.nearbyMapView);
        busListView = (ListView) findViewById(R.id.listView);
        showView = (LinearLayout) findViewById(R.id.empty_message_view);
        mBaiduMap = mMapView.getMap();
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll is the map SDK's own coordinate type, so the fix is placed on the map as
        // received.
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(myListener);
        locationClient.start();
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(R.string.nearbybus);
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            //只定位一次, 然后查询附近班车
            locationClient.stop();
            LatLng me = new LatLng(location.getLatitude(), location.getLongitude());
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(me));
            mBaiduMap.addOverlay(new MarkerOptions().position(me)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_location)));
            Map<String, String> reqParmMap = new HashMap<String, String>();
            reqParmMap.put("latitude", "" + location.getLatitude());
            reqParmMap.put("longitude", "" + location.getLongitude());
            HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(NearByBusByMapActivity.this, null);
            commAsyncTask.setShowDialog(2);
            // The reply comes back to this activity in postFormComplete.
            commAsyncTask.setPostCompleteListener(NearByBusByMapActivity.this);
            commAsyncTask.execute(ApiConstants.SCHEDULED_BUS_POSITION_URL, reqParmMap);
        }
    };

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // Clearing first means a failed reply leaves an empty list and shows the empty view after
        // the server message toast.
        busList.clear();
        if ("success".equals(resultMap.get("result"))) {
            // The model is JSON whose "list" member is parsed again into a list of string maps; a
            // null result leaves the list empty.
            String listStr = StringUtils.transJsonToMap(resultMap.get("model").toString()).get("list").toString();
            List<Map<String, String>> items = StringUtils.convertMapToList(listStr, new TypeToken<List<Map<String, String>>>() {
            });
            if (items != null) {
                busList.addAll(items);
            }
        } else {
            showCustomToast(String.valueOf(resultMap.get("message")));
        }
        List<String> rows = new ArrayList<String>();
        // Latitude and longitude are parsed as doubles, so every bus needs both as numbers. Each
        // row reads name, plate and distance separated by two spaces, followed by the midictance
        // string.
        for (Map<String, String> bus : busList) {
            mBaiduMap.addOverlay(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(bus.get("latitude")), Double.parseDouble(bus.get("longitude"))))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_buslocation)));
            rows.add(bus.get("busname") + "  " + bus.get("carno") + "  " + bus.get("distance") + getString(R.string.midictance));
        }
        busListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // Visibility depends on busList alone, so a success with zero buses looks the same as a
        // failure.
        showView.setVisibility(busList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed and the client stopped again in case no fix arrived before
        // leaving. The map view is destroyed before the superclass.
        locationClient.unRegisterLocationListener(myListener);
        locationClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
