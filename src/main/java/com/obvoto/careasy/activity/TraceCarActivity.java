/*
 * Shows one vehicle's recorded track on a Baidu map. onCreate reads "carno" and "id" from the
 * intent, titles the screen with the car number and requests the GPS points for id. The reply's
 * "gpslist" is parsed into LatLng values and handed to drawTraceTask. That method marks the first
 * and last points, then a worker thread sends growing prefixes of the track through mHandler,
 * which draws each prefix as a polyline on the UI thread. The volatile destroyed flag, set in
 * onDestroy, stops both the worker loop and the handler, so nothing is drawn once the map is gone.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.LatLngBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceCarActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapview;
    private BaiduMap map;

    private List<GeoPoint> list_gp;
    /**
     * Start and end marker icons, created along with the activity and recycled in onDestroy.
     */
    BitmapDescriptor bd_start = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_qi);
    BitmapDescriptor bd_end = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_zhong);

    String carno;

    private Marker markerStart;
    private Marker markerEnd;
    private Marker marker;
    public static String TAG = TraceCarActivity.class.getName();

    /**
     * Most recently added polyline; earlier ones stay on the map until clearOverlay runs.
     */
    Polyline mPolyline;
    String id;
    /**
     * Written on the UI thread in onDestroy and read by the drawing thread's loop, hence volatile.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_tracecar);

        initIntent();
        initView();
        initTitle();
        initBDMap();
        excute();
    }

    private List<LatLng> getTestList() {
        List<LatLng> list = new ArrayList<LatLng>();
        LatLng a = new LatLng(39.92235, 116.380338);
        list.add(a);
        LatLng b = new LatLng(39.93335, 116.380338);
        list.add(b);
        return list;
    }

    private void initBDMap() {
        map = mapview.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        map.setMapStatus(msu);
    }

    private void initTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(carno + getResources().getString(R.string.cartrace));
        Button bt_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceCarActivity.this.finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                carno = data.getString("carno");
                id = data.getString("id");
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void initView() {
        mapview = (MapView) findViewById(R.id.cartracemap);
    }

    private void excute() {
        requestLoaction();
    }

    /**
     * Removes every overlay, including the markers and all polylines from a previous draw.
     */
    public void clearOverlay() {
        map.clear();
        marker = null;
    }

    /**
     * 
     * 方法描述：轨迹点接口
     * 
     */
    private void requestLoaction() {
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,null);
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("id", id);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {

            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqParmMap) {

                Log.e(TAG, "resultMap:" + resultMap);
                if (!((String) resultMap.get("result")).equals("success")) {
                    // 错误
                    showCustomToast(resultMap.get("message").toString());
                } else {
                    String str = resultMap.get("model").toString();
                    Log.e("gac", "str:" + str);

                    // The model JSON holds the points under "gpslist"; each LatLngBean carries lat
                    // and lon as strings.
                    String liststr = StringUtils.transJsonToMap(str).get("gpslist").toString();
                    Log.e("gac", "liststr:" + liststr);

                    TypeToken<?> typeToken = new TypeToken<List<LatLngBean>>() {
                    };
                    List<LatLngBean> taskPOJOList = (List<LatLngBean>) StringUtils.convertMapToList(liststr,
                            typeToken);
                    // A null or empty point list only shows a no-points toast and leaves the map
                    // as it is.
                    if (taskPOJOList == null || taskPOJOList.size() == 0) {
                        TraceCarActivity.this.showCustomToast(getString(R.string.nopoint));
                    } else {
                        List<LatLng> list_ll = new ArrayList<LatLng>();
                        for (int i = 0; i < taskPOJOList.size(); i++) {
                            // A lat or lon string that is not a number makes parseDouble throw
                            // NumberFormatException.
                            LatLng ll = new LatLng(Double.parseDouble(taskPOJOList.get(i).getLat()),
                                    Double.parseDouble(taskPOJOList.get(i).getLon()));
                            list_ll.add(ll);
                        }
                        drawTraceTask(list_ll);
                    }
                }
            }
        });
        commAsyncTask.execute(Constant.GET_CAR_POINT_URL, reqParmMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onDestroy() {
        // The flag is set and queued messages are removed before mapview.onDestroy. The worker
        // sees the flag on its next loop check, and any message sent in between is dropped by the
        // check in mHandler. The icons are recycled only after the map that used them is
        // destroyed.
        destroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapview.onDestroy();
        super.onDestroy();
        bd_start.recycle();
        bd_end.recycle();
    }

    /**
     * 
     * 方法描述：画轨迹
     * 
     * @param list
     *            所有点的list
     */
    private void drawTraceTask(final List<LatLng> list) {
        // Clears the previous track first. The list must hold at least one point, which the
        // caller's empty check ensures.
        clearOverlay();
        for (int i = 0; i < list.size(); i++) {
            Log.e("gac", "lat:" + list.get(i).latitude + " log:" + list.get(i).longitude);
        }
        // Centres the map on the first point; with a single point, the start and end markers share
        // that position.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(list.get(0)));
        MarkerOptions ooA = new MarkerOptions().position(list.get(0)).icon(bd_start).zIndex(9).draggable(true);
        ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
        markerStart = (Marker) (map.addOverlay(ooA));
        MarkerOptions ooB = new MarkerOptions().position(list.get(list.size() - 1)).icon(bd_end).zIndex(9).draggable(true);
        ooB.animateType(MarkerOptions.MarkerAnimateType.drop);
        markerEnd = (Marker) (map.addOverlay(ooB));

        Log.e("gac", "drawTraceTask");

        // This worker thread feeds the handler a growing prefix of the track. With 5 points it
        // sends 4 messages about 200 ms apart, the first holding 2 points. A single point sends
        // nothing, so no line is drawn. Every message carries its own copy of tempList, so each
        // draw sees only the points sent with it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<LatLng> tempList = new ArrayList<LatLng>();
                for (int i = 0; i < list.size() && !destroyed; i++) {
                    tempList.add(list.get(i));
                    if (i >= 1) {
                        Message msg = new Message();
                        msg.obj = new ArrayList<LatLng>(tempList);
                        mHandler.sendMessage(msg);
                    }
                    try {
                        // The 200 ms sleep paces the animation; an interrupt is printed and the
                        // loop simply continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    /**
     * Created on the UI thread along with the activity, so handleMessage and the map calls in
     * drawTrace run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            List<LatLng> listLatLng = (List<LatLng>) msg.obj;
            drawTrace(listLatLng);
        }

    };

    /**
     * Adds a new dashed polyline, width 10, for the given prefix on top of the earlier ones; each
     * prefix extends the previous one, so the newest line covers the shorter lines beneath it.
     */
    private void drawTrace(List<LatLng> listLatLng) {
        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(listLatLng);
        mPolyline = (Polyline) map.addOverlay(ooPolyline);
        mPolyline.setDottedLine(true);
    }

}
