/*
 * Shows a finished driver task's GPS trace on a Baidu map together with the task mileage and the
 * dispatcher's contact. onCreate reads the car number and task id first because the title uses the
 * car number, finds the map view before initMap needs it, and requests the trace last. The request
 * callback fills the text views, turns the gpslist entries into LatLng points and calls drawTrace,
 * which places start and end markers and passes the points through a worker thread to drawHandler
 * for the polyline. Marker taps show a time and car-number window, and map taps hide it.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.bean.LatLngBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverTaskEndTraceConfirmActivity extends BaseActivity implements View.OnClickListener,BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private InfoWindow infoWindow;
    private Marker clickedMarker;
    /**
     * 创建TAG
     */
    public static String TAG = TraceCarActivity.class.getName();

    String carNo;
    String taskId;
    private List<LatLngBean> tracePoints;
    private String taskMileage,dispatcherName,dispatcherPhone;
    private TextView mileageView,dispatcherView;
    private Marker startMarker;
    private Marker endMarker;
    Polyline tracePolyline;
    /**
     * Marker icons are created with the activity and recycled in onDestroy.
     */
    BitmapDescriptor startIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.car_easy_map_qi);
    BitmapDescriptor endIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.car_easy_map_zhong);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driverconfirm);
        readIntent();
        findViews();
        initActionBar();

        initMap();
        loadTrace();
    }
    private void initMap() {
        baiduMap = mapView.getMap();
        // Starts at zoom level 14; drawTrace later recenters on the first trace point.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14f));
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
    }
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        // carNo comes from readIntent, which onCreate runs first; without a car number extra the
        // title starts with the text "null".
        textView.setText(carNo + getResources().getString(R.string.cartrace));
        Button backIcon = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
    private void readIntent() {
        Intent intent = getIntent();
        if (intent!=null){
            Bundle extras = intent.getExtras();
            if (extras!=null){
                carNo = extras.getString("carno");
                taskId =  extras.getString("id");
            }
        }
    }
    private void findViews() {
        mapView = (MapView) findViewById(R.id.cartracemap);
        mileageView = (TextView) findViewById(R.id.licheng);
        dispatcherView = (TextView) findViewById(R.id.diaoduyuan);
    }
    private void loadTrace() {
        requestTrace();
    }
    public void clearOverlays() {
        baiduMap.clear();
        clickedMarker = null;
    }
    private void requestTrace() {
        HttpRequestTask requestTask = new HttpRequestTask(this,null);
        Map<String,String> params = new HashMap<>();
        params.put("id",taskId);
        requestTask.setMode(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> result, Map<String, String> responHeaders) {
                Log.e(TAG,"resultMap:"+result);
                // Only a result of "success" is parsed; any other result shows the server's
                // message instead.
                if(((String)result.get("result")).equals("success")){
                    String str = result.get("model").toString();
                    Log.e("gac","str:"+str);
                    Map<String,Object> map = JsonUtils.toMap(str);
                    // A missing gpslist leaves liststr null, which skips parsing below and ends in
                    // the no-trace message.
                    String liststr = map.get("gpslist") == null ? null : map.get("gpslist").toString();
                    Log.e("gac","liststr:"+liststr);
                    // String.valueOf turns a missing key into the text "null", which is why the
                    // checks below compare against that string.
                    taskMileage = String.valueOf(map.get("taskMile"));
                    dispatcherName = String.valueOf(map.get("dispatchUserName"));
                    dispatcherPhone = String.valueOf(map.get("dispatchUserPhone"));
                    if(!TextUtils.isEmpty(taskMileage)&&!"null".equals(taskMileage)){
                        mileageView.setText(taskMileage+getString(R.string.gonglistr));
                    }else {
                        mileageView.setText("");
                    }
                    // Name and phone must both be present; a tap then opens the dialer with the
                    // number filled in, without placing the call.
                    if(!TextUtils.isEmpty(dispatcherName)&&!"null".equals(dispatcherName)&&!TextUtils.isEmpty(dispatcherPhone)&&!"null".equals(dispatcherPhone)){
                        dispatcherView.setText(dispatcherName+"("+dispatcherPhone+")");
                        dispatcherView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+dispatcherPhone));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                    }else {
                        dispatcherView.setText("");
                    }
                    TypeToken<List<LatLngBean>> typeToken = new TypeToken<List<LatLngBean>>() {
                    };
                    tracePoints = liststr == null ? null : JsonUtils.fromJson(liststr, typeToken);
                    if(tracePoints!=null && tracePoints.size()!=0){
                        List<LatLng> points = new ArrayList<LatLng>();

                        for (int i = 0;i<tracePoints.size();i++){
                            // Latitude and longitude arrive as strings; a value that is not a
                            // number makes parseDouble throw.
                            points.add(new LatLng(Double.parseDouble(tracePoints.get(i).getLat()),Double.parseDouble(tracePoints.get(i).getLon())));
                        }
                        drawTrace(points);
                    }else {
                        showMessage(getString(R.string.noguiji));
                    }
                }else {
                    showMessage(result.get("message").toString());
                }
            }
        });
        requestTask.execute(ApiConstants.DRIVERTASK_CONFIRM_TRACE_URL,params);
    }
    private void drawTrace(final List<LatLng> points) {
        // Clearing first removes earlier markers and the polyline and forgets the remembered
        // clicked marker.
        clearOverlays();
        baiduMap.animateMapStatus(MapStatusUpdateFactory
                .newLatLng(points.get(0)));
        MarkerOptions options = new MarkerOptions().position(points.get(0))
                .icon(startIcon).zIndex(80).draggable(true);
        options.animateType(MarkerOptions.MarkerAnimateType.drop);
        startMarker = (Marker) baiduMap.addOverlay(options);
        options = new MarkerOptions().position(points.get(points.size() - 1))
                .icon(endIcon).zIndex(90).draggable(true);
        options.animateType(MarkerOptions.MarkerAnimateType.drop);
        endMarker = (Marker) baiduMap.addOverlay(options);
        Log.e("gac", "drawTraceTask");
        // The worker copies the points and sends one message, at the last index, with the whole
        // copy; drawHandler was created on the UI thread, so the polyline is added there. A
        // one-point trace never reaches the send because index 0 skips ahead, so only the two
        // markers appear.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LatLng> lists = new ArrayList<LatLng>();
                for (int i = 0; i < points.size(); i++) {
                    lists.add(points.get(i));
                    if (i < 1) {
                        continue;
                    }
                    if (i == points.size() - 1) {
                        Message message = new Message();
                        message.obj = lists;
                        drawHandler.sendMessage(message);
                    }
                }
            }
        }).start();
    }
    private Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<LatLng> points = (List<LatLng>) msg.obj;
            drawPolyline(points);
        }
    };
    private void drawPolyline(List<LatLng> points) {
        // A solid line of width 10 joins the points in trace order.
        PolylineOptions ooPolyline = new PolylineOptions().width(10)
                .color(0xAAFF0000).points(points);
        tracePolyline = (Polyline) baiduMap.addOverlay(ooPolyline);
        tracePolyline.setDottedLine(false);
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before super.onDestroy, and the icon bitmaps are recycled
        // after it.
        mapView.onDestroy();
        super.onDestroy();
        startIcon.recycle();
        endIcon.recycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        View view;
        view = getLayoutInflater().inflate(
                R.layout.car_easy_trace_onmarker, null);
        TextView timeView = (TextView) view.findViewById(R.id.updatetime);
        TextView carNoView = (TextView) view.findViewById(R.id.carNobus);
        // The marker's zIndex picks the first or last trace point's time for the window, shown
        // with the car number; while there are no trace points no window is shown.
        int index = marker.getZIndex();
        if(tracePoints!=null && tracePoints.size()!=0){
            if (index == 80) {
                timeView.setText(tracePoints.get(0).getTime());
                carNoView.setText(carNo);
            } else if (index == 90) {
                timeView.setText(tracePoints.get(tracePoints.size() - 1).getTime());
                carNoView.setText(carNo);
            }
            LatLng latLngCircle = marker.getPosition();
            // The window is the inflated layout turned into a bitmap, anchored at the tapped
            // marker's position.
            infoWindow = new InfoWindow(
                    BitmapDescriptorFactory.fromView(view), latLngCircle, -47,
                    null);
            baiduMap.showInfoWindow(infoWindow);
        }
        // The tap is consumed even when no window was shown.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // 点击地图时隐藏信息窗口
        baiduMap.hideInfoWindow();
        infoWindow = null;
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // POI taps are not consumed.
        return false;
    }
}
