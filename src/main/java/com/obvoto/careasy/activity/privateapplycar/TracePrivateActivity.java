/*
 * Shows the recorded driving route of one vehicle on a Baidu map for the trip named in the intent
 * extras. Plate numbers arrive as one "|"-separated extra. The first plate is loaded at once, and
 * a drop-down lists all of them so that another can be picked. Each pick sends an HTTP request
 * whose endpoint and parameters depend on whether the zijiastatus extra equals "true", and this
 * activity receives the reply. onResult parses the "model" JSON into traceList, and drawTrace
 * clears the map and redraws from that list.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.network.HttpRequestTask.ResultCallback;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.OptionListAdapter;
import com.obvoto.careasy.bean.LatLngBean;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.DropDownPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TracePrivateActivity extends BaseActivity implements OnClickListener, ResultCallback {

    private final String logTag = "traceLog_";
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Points of the last successful response, in route order; replaced on each response and read
     * by drawTrace.
     */
    private List<LatLngBean> traceList;
    private RelativeLayout carNoLayout;
    private TextView carNoText;
    private String applyId;
    /**
     * Plates from the carnos extra; stays null when that extra is empty or missing, which disables
     * the drop-down.
     */
    private String[] carNos;
    private DropDownPopup plateListPopup;

    /**
     * Compared with "true" in loadTrace; the intent value replaces this default and may be null,
     * which TextUtils.equals treats as not equal to "true".
     */
    private String zijiaStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_trace);

        // Extras must be read before initViews, which uses carNos and starts the first request.
        loadIntentExtras();
        initActionBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Passes destruction on to the map view before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        applyId = intent.getStringExtra("applyid");
        zijiaStatus =  intent.getStringExtra("zijiastatus");
        String carnoStr = intent.getStringExtra("carnos");
        if (!TextUtils.isEmpty(carnoStr)) {
            // split takes a regular expression, so the bar is escaped; "A|B" gives ["A", "B"],
            // while an unescaped bar would split between every character.
            carNos = carnoStr.split("\\|");
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
        TextView title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.completed_trace));
        Button back = (Button) actionBar.getCustomView().findViewById(
                R.id.btn_title_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.trace_mapview);
        baiduMap = mapView.getMap();
        // Starts at zoom 15; drawTrace later only moves the center, so this zoom level stays.
        MapStatus mapStatus = new MapStatus.Builder().zoom(15).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);

        carNoText = (TextView) findViewById(R.id.trace_carnos);
        carNoLayout = (RelativeLayout) findViewById(R.id.layout);
        carNoLayout.setOnClickListener(this);
        // Without plates no request is made and plateListPopup stays null; onClick checks carNos
        // the same way before using the popup.
        if (carNos == null || carNos.length == 0) {
            return;
        }
        carNoText.setText(carNos[0]);
        System.out.println("车牌号：" + carNos[0]);
        loadTrace(carNos[0]);

        plateListPopup = new DropDownPopup(this);
        final List<String> plates = Arrays.asList(carNos);
        OptionListAdapter adapter = new OptionListAdapter(this, plates);
        plateListPopup.setAdapter(adapter);
        plateListPopup.setOnOptionSelectListener(new OptionListAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int pos) {
                if (pos >= 0 && pos <= plates.size()) {
                    // Picking a plate updates the label and reloads the route, which replaces the
                    // current drawing when the response arrives.
                    carNoText.setText(plates.get(pos));
                    loadTrace(plates.get(pos));
                }
            }
        });
    }

    /**
     * With zijiastatus "true" only orderId is sent and ORDER_TRACE_URL is called, with no plate;
     * otherwise applyid and carno go to APPLY_TRACE_URL.
     */
    private void loadTrace(String numberPlate){
        Log.v(logTag, "applyid和carnos:"+applyId+"和"+numberPlate);
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.equals(zijiaStatus,"true")){
            params.put("orderId", applyId);
        }else {
            params.put("applyid", applyId);
        params.put("carno", numberPlate);
        }
        HttpRequestTask req = new HttpRequestTask(this, null);
        req.setDialogMode(0);
        req.setResultCallback(this);
        //调用自家车历史轨迹接口,参数不一样所以单独来！
        if (TextUtils.equals(zijiaStatus,"true")){
            req.execute(ApiConstants.ORDER_TRACE_URL, params);
        }else{
            req.execute(ApiConstants.APPLY_TRACE_URL, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores other views and the no-plate case, in which the popup was never created.
        if (v != carNoLayout || carNos == null || carNos.length == 0) {
            return;
        }
        // The popup is sized to the plate row's current laid-out width each time it opens.
        plateListPopup.setWidth(carNoLayout.getWidth());
        plateListPopup.showAsDropDown(carNoLayout);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onResult(Map<String, Object> result, Map<String, String> headers) {
        // Any exception, such as a NullPointerException from a missing "result", "message" or
        // "model" key, is caught and printed, and the map is left as it was.
        try {
            String status = result.get("result").toString();
            String message = result.get("message").toString();
            
            // A non-success status clears any earlier route and shows the server message.
            if (!"success".equals(status)) {
                baiduMap.clear();
                showMessage(message);
            } else {
                Map<String, String> map = JsonUtils.jsonToMap(result.get("model").toString());
                // A model that does not parse to a map is replaced by one holding an empty "list"
                // value.
                if (map == null){
                    map = new HashMap<>();
                    map.put("list", "");
                }
                traceList = JsonUtils.fromJson(map.get("list").toString(), new TypeToken<List<LatLngBean>>(){});
                // An empty route clears the map and shows the no-trace message instead of drawing.
                if (traceList.size() < 1){
                    baiduMap.clear();
                    showMessageRes(R.string.noguiji);
                } else{
                    drawTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void drawTrace(){
        // Clearing first removes the overlays of the previously selected plate.
        baiduMap.clear();
        List<LatLng> pointList = new ArrayList<>();
        boolean flag = true;
        for (LatLngBean pointLatLng : traceList){
            LatLng latLng = new LatLng(Double.valueOf(pointLatLng.getLatitude()), Double.valueOf(pointLatLng.getLongitude()));
            pointList.add(latLng);
            // Only the first point recenters the map, so the view opens on the start of the route.
            if (flag){
                flag = false;
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        }

        // overLay textures the polyline, marker marks the first point and marker2 marks the last.
        BitmapDescriptor overLay = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_rent_trace);
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_rent_map_qi);
        BitmapDescriptor marker2 = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_rent_map_zhong);
        // Start and end markers and the route line are added only when the route has at least two points.
        if (pointList.size() > 1){
            MarkerOptions carMarker = new MarkerOptions().position(pointList.get(0)).icon(marker);
            MarkerOptions carMarker2 = new MarkerOptions().position(pointList.get(pointList.size()-1)).icon(marker2);
            baiduMap.addOverlay(carMarker);
            baiduMap.addOverlay(carMarker2);
            PolylineOptions options = new PolylineOptions().width(20).customTexture(overLay).points(pointList).dottedLine(false);
            baiduMap.addOverlay(options);
        }
    }



}
