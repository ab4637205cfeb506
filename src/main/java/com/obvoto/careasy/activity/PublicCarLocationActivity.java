/*
 * Shows one vehicle's position on a Baidu map. onCreate reads the car number from the launching
 * Intent's extras and sets the map to zoom 14. It then posts the number to the single-location
 * URL, and the response callback clears the map and drops a marker with a popup showing the car
 * number, address and time. If the response's latitude or longitude is empty or the text "null",
 * it instead polls the device's own position on a background thread and marks that. The MapView
 * receives the activity's pause, resume and destroy calls.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.locationutils.BDLoacationsingle;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用车辆定位界面
 */
public class PublicCarLocationActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = PublicCarLocationActivity.class.getName();

    private MapView mapview;
    private BaiduMap map;
    private Bundle data;
    private Intent intent;
    private String carNo;
    private String mylanStr;
    private String mylonStr;
    private InfoWindow mInfoWindow;
    private Marker marker;
    String str_location;
    String str_time;
    private Drawable mark = null;
    BDLoacationsingle bdLoacationsingle;
    private View view;
    /**
     * One icon shared by both marker paths: the reported car position and the device-position
     * fallback.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_location_applycar_icon);
    String str_direction;
    String str_status;
    String str_speed;
    String str_carnos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_car_singlelocation);
        initIntent();
        initView();
        initTitle();
        // initBDMap needs mapview from initView, and excute has to come after it because its
        // response callback draws on map.
        initBDMap();
        excute();
    }

    private void initTitle() {
        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.clwzxx));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initBDMap() {

        map = mapview.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        map.setMapStatus(msu);
    }

    private void initView() {
        mapview = (MapView) findViewById(R.id.mymapCoverLayout);
    }

    private void initIntent() {
        intent = getIntent();
        if (intent != null) {
            data = intent.getExtras();
            if (data != null) {
                carNo = data.getString("carNo");
                mylanStr = data.getString("mylan");
                mylonStr = data.getString("mylon");
            }
        }
    }

    private void excute() {

        // With no car number no request is sent, and the map stays empty at zoom 14.
        if (!TextUtils.isEmpty(carNo)) {
            requestLoaction(carNo);
        }
    }

    /**
     * 请求车辆定位信息
     */
    private void requestLoaction(String carno) {

        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
        Map<String,String> reqParmMap = new HashMap<>();
        reqParmMap.put("carno",carno);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {

                Log.e(TAG,"resultMap:"+resultMap);
                // Every key is read with toString(), so each one has to be present in the
                // response; a missing key makes get return null and the callback throws before
                // anything is drawn.
                String latitude = resultMap.get("latitude").toString();
                String longtitude = resultMap.get("longitude").toString();
                str_location = resultMap.get("location").toString();
                str_time = resultMap.get("time").toString();
                str_direction = resultMap.get("direction").toString();
                str_status = resultMap.get("status").toString();
                str_speed = resultMap.get("speed").toString();
                str_carnos = resultMap.get("carno").toString();

                // Passed latitude first; setMapLocation forwards the pair to initOverlay, which
                // takes longitude first.
                setMapLocation(latitude,longtitude,str_location,str_time,str_carnos);
            }
        });
        commAsyncTask.execute(Constant.CAR_SINGLE_LOCATION_URL, reqParmMap);
    }

    /**
     * 定位
     * @param lan
     * @param log
     * @param location
     * @param date
     * @param carNos
     */
    private void setMapLocation(String lan, String log, String location, String date, String carNos){


        clearOverlay();
        // The arguments are swapped here to match initOverlay's (log, lan) order, which then
        // builds LatLng(lan, log) with latitude first.
        initOverlay(log,lan, location,date,carNos);
    }

    public void clearOverlay() {
        // Removes every overlay, including the previous marker and its info window, so a repeated
        // request never leaves two cars on the map.
        map.clear();
        marker = null;
    }

    public void curLocaion() {
        findLocatoin();

    }

    /**
     * A new BDLoacationsingle is created on every call, and the result is drawn as a bare marker
     * with no popup.
     */
    private void findLocatoin() {
        bdLoacationsingle = new BDLoacationsingle(this);
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                String location = null;
                // Polls getlanLng in a tight loop until it returns non-null, which keeps this
                // background thread busy but leaves the UI thread free.
                while (location == null) {
                    location = bdLoacationsingle.getlanLng();
                }

                // Overwrites the address text from the server response with the raw location
                // string.
                str_location = location;

                Log.e(TAG, "location:" + str_location);

                return str_location;
            }

            @Override
            protected void onPostExecute(String s) {

                // "error" is the failure value; any other value must have the form "a|b".
                if (s.equals("error")) {
                    showCustomToast(getString(R.string.currentloactionfailed));
                } else {
                    showCustomToast("暂无有效定位数据!正在定位到当前位置。。。");
                    String[] lanlogs = s.split("\\|");
                    Log.e(TAG, "lat:" + lanlogs[0] + " log:" + lanlogs[1]);
                    // Index 1 becomes the latitude and index 0 the longitude, so "116.4|39.9"
                    // yields LatLng(39.9, 116.4).
                    LatLng ll = new LatLng(Double.parseDouble(lanlogs[1]), Double.parseDouble(lanlogs[0]));
                    MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
                            .zIndex(9).draggable(true);
                    map.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                    ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
                    marker = (Marker) map.addOverlay(ooA);
                }
            }
        }.execute();
    }

    /**
     * 初始化覆盖物
     */
    private void  initOverlay(String log, String lan, String location, String date, String carNos) {

        // An empty or "null" longitude, or the same for the latitude in the nested check, falls
        // back to the device's own position.
        if (TextUtils.isEmpty(log) || "null".equals(log)) {
            curLocaion();
        } else {
            if (TextUtils.isEmpty(lan) || "null".equals(lan)) {
                curLocaion();
            } else {
                LatLng ll = new LatLng(Double.parseDouble(lan), Double.parseDouble(log));
                MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
                        .zIndex(9).draggable(true);
                map.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                //显示弹出信息
                View view = getLayoutInflater().inflate(R.layout.car_easy_car_single_mappop, null);
                TextView title = (TextView) view.findViewById(R.id.carNo);
                TextView info = (TextView) view.findViewById(R.id.carlocation);
                TextView extra = (TextView) view.findViewById(R.id.cardate);
                // Blank values leave whatever text the popup layout already holds.
                if (!TextUtils.isEmpty(carNos)) {
                    title.setText(carNos);
                }
                if (!TextUtils.isEmpty(location)) {
                    info.setText(location);
                }
                if (!TextUtils.isEmpty(date)) {
                    extra.setText(date);
                }
                // The popup is drawn once into a bitmap, so later changes to the inflated view do
                // not show; it is offset -47 in y from the point and has no click listener.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, null);
                ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
                marker = (Marker) map.addOverlay(ooA);
                // The marker is added before the popup is shown, and both stay until the next
                // clearOverlay.
                map.showInfoWindow(mInfoWindow);

            }

        }
    }

    @Override
    protected void onDestroy() {
        // mapview is destroyed only once and then set to null.
        if(mapview != null){
            mapview.onDestroy();
            mapview = null;
        }
        mark = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }
}
