/*
 * Shows on a Baidu map the last reported position of one car chosen from a list handed in by the
 * launching Intent. onCreate runs setup in a fixed order: it reads the extras and splits them into
 * car numbers, looks up the views, fills the spinner with the first number preselected, sets the
 * map zoom and posts a location request. The request callback unpacks nested JSON, keeps the
 * position fields in instance state and calls setMapLocation, which clears the map and draws one
 * marker with an info window. Picking another spinner entry repeats the request for that car.
 */
package com.obvoto.careasy.activity.myorder;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.HashMap;
import java.util.Map;

public class CarCurrentLocationActivity extends BaseActivity {

    /**
     * Car number reported back by the server in the position JSON; it labels the info window
     * instead of the spinner choice.
     */
    private String carNos;

    //必须
    private MapView mapview;
    private BaiduMap map;
    private Marker marker;
    private InfoWindow mInfoWindow;
    private Spinner spinner_carnos;
    //车辆选择列表的适配器
    private ArrayAdapter<String> carnosAdapter;

    /**
     * Raw "carNo" extra; several cars come joined with "|", e.g. "A1|B2".
     */
    private String str_carnos;
    //车辆选择组的数据
    private String[] strs_canos;

    private String str_orderSn;
    private String str_orderId;

    /**
     * Car number currently chosen in the spinner; it starts as the first array entry and is the
     * carno that excute sends.
     */
    private String str_selectCarNos;

    private String str_location;
    private String str_time;
    private String str_direction;
    private String str_status;
    private String str_speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initIntent must fill strs_canos before initCarNosSpinner reads it,
        // initView must find the spinner and map view before they are used, and initBDMap must set
        // map before a response from excute can call map.clear.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_car_listlocation);
        initIntent();
        initView();
        initTitle();
        initCarNosSpinner();
        initBDMap();
        excute();
    }

    /**
     * One icon descriptor is shared by every marker drawn on this screen; it is recycled in
     * onDestroy.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_location_applycar_icon);

    private void initBDMap() {
        map = mapview.getMap();

        // The zoom is set once here; later updates only re-center with newLatLng, so the zoom
        // level carries over from car to car.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        map.setMapStatus(msu);

    }

    private void initTitle() {
        //设置Acitionbar
        ActionBar actionBar = getActionBar();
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

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                str_carnos = data.getString("carNo");
                str_orderSn = data.getString("sn");
                str_orderId = data.getString("applyId");
            }
        }
        // split takes a regex, so the bar is escaped; "A1|B2" gives {"A1","B2"}, while a bare "|"
        // would match the empty string and split between characters. When the extra is missing or
        // empty, strs_canos stays null and no spinner entries or request are set up.
        if (!TextUtils.isEmpty(str_carnos)) {
            strs_canos = str_carnos.split("\\|");
        }
    }

    private void initView() {
        mapview = (MapView) findViewById(R.id.mymapCoverLayout);
        spinner_carnos = (Spinner) findViewById(R.id.spcars);
    }

    private void excute() {
        // A request goes out only when both the order id and a selected car are known; with no car
        // numbers str_selectCarNos stays null and nothing is sent.
        if (!TextUtils.isEmpty(str_orderId) && !TextUtils.isEmpty(str_selectCarNos)) {
            requestLoaction(str_selectCarNos, str_orderId);
        }
    }

    private void initCarNosSpinner() {
        if (strs_canos != null && strs_canos.length > 0) {
            carnosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs_canos);
            // Preselecting the first car gives excute in onCreate something to request before the
            // user touches the spinner.
            str_selectCarNos = strs_canos[0];
            carnosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_carnos.setAdapter(carnosAdapter);
            spinner_carnos.setSelection(0, true);
            spinner_carnos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                    // position indexes the same array the adapter was built from, so it is always
                    // in range.
                    str_selectCarNos = strs_canos[position];
                    excute();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
    }

    //设置地图标志的位置
    private void setMapLocation(String lan, String log, String location, String date, String carNos) {
        // Callers pass latitude first; initOverlay takes its parameters in swapped order and
        // builds LatLng(lan, log), so the point still ends up as (latitude, longitude). Clearing
        // first keeps only one car on the map.
        clearOverlay();
        initOverlay(log, lan, location, date, carNos);
    }

    /**
     * 清除所有Overlay
     *
     */
    public void clearOverlay() {
        // Removes every overlay and the shown info window, so each response leaves at most one
        // marker; marker is nulled to drop the reference to the removed one.
        map.clear();
        marker = null;
    }

    private void initOverlay(String log, String lan, String location, String date, String carNos) {
        // The literal text "null" is treated like a missing value; either missing coordinate gives
        // a toast and leaves the map empty after clearOverlay.
        if (TextUtils.isEmpty(log) || "null".equals(log)) {

            showCustomToast(getString(R.string.nolocation));

        } else {
            if (TextUtils.isEmpty(lan) || "null".equals(lan)) {
                showCustomToast(getString(R.string.nolocation));
            } else {
                // Both coordinates must parse as decimals; e.g. lan "31.23" and log "121.47" give
                // LatLng(31.23, 121.47).
                LatLng ll = new LatLng(Double.parseDouble(lan), Double.parseDouble(log));
                MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
                        .zIndex(9).draggable(true);
                map.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                //创建InfoWindow展示的view
                View view = getLayoutInflater().inflate(R.layout.car_easy_car_single_mappop, null);
                final TextView carNoView = (TextView) view.findViewById(R.id.carNo);
                final TextView carlocationView = (TextView) view.findViewById(R.id.carlocation);
                final TextView cardateView = (TextView) view.findViewById(R.id.cardate);
                // Empty fields keep whatever text the popup layout itself defines.
                if (!TextUtils.isEmpty(carNos)){
                    carNoView.setText(carNos);
                }
                if (!TextUtils.isEmpty(location)){
                    carlocationView.setText(location);
                }
                if (!TextUtils.isEmpty(date)){
                    cardateView.setText(date);
                }
                // The popup view is turned into a bitmap, so its text is fixed once shown; each
                // new response builds a new one.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, null);
                //动画效果
                MarkerOptions oo = ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
                marker = (Marker) (map.addOverlay(oo));
                map.showInfoWindow(mInfoWindow);
            }

        }

    }

    private void requestLoaction(String carno, String id) {
        // Sends carno and applyid to CAR_SEARCH_LOCATION_URL; the callback expects "result", and
        // on success a "model" JSON string whose "position" field is itself a JSON string with
        // latitude, longitude, location, time, direction, status, speed and carno.
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("carno", carno);
        reqParmMap.put("applyid", id);
        commAsyncTask.setShowDialog(2);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                if (!resultMap.get("result").equals("success")) {
                    showCustomToast(resultMap.get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    Map<String, Object> reqResultMap = StringUtils.transJsonToMap(reqResultStr);
                    String positionStr = reqResultMap.get("position").toString();

                    // An empty position leaves the previous marker on the map untouched.
                    if (!TextUtils.isEmpty(positionStr)) {
                        Log.e("gac", "positionStr:" + positionStr);
                        Map<String, Object> positionMap = StringUtils.transJsonToMap(positionStr);
                        String latitude = positionMap.get("latitude").toString();
                        String longtitude = positionMap.get("longitude").toString();
                         str_location = positionMap.get("location").toString();
                         str_time = positionMap.get("time").toString();
                         str_direction = positionMap.get("direction").toString();
                         str_status = positionMap.get("status").toString();
                         str_speed = positionMap.get("speed").toString();
                         carNos = positionMap.get("carno").toString();
                        setMapLocation(latitude, longtitude,str_location,str_time,carNos);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.CAR_SEARCH_LOCATION_URL, reqParmMap);
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down together with the activity; the shared icon is recycled last,
        // once no marker can use it anymore.
        mapview.onDestroy();
        super.onDestroy();
        bd.recycle();
    }

}
