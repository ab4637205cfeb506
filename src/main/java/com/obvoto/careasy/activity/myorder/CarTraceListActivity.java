/*
 * Shows a vehicle's GPS track for an order on a Baidu map, with a spinner to choose among the
 * order's vehicles. onCreate reads the vehicle list and order id from the intent, fills the
 * spinner, preselects the first vehicle and requests its points. requestLoaction turns the server
 * reply into a list of map points, and drawTraceTask places start and end markers. A worker thread
 * then sends ever longer prefixes of the route to mHandler, which draws them on the UI thread
 * every 200 ms so the line grows step by step. traceGen is shared by all three: each new draw or
 * onDestroy bumps it, which stops the older worker and drops its queued messages.
 */
package com.obvoto.careasy.activity.myorder;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.LatLngBean;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.constant.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTraceListActivity extends BaseActivity{

    private MapView mapview;
    private BaiduMap map;


    private Marker marker;
    //车牌号列表
    private Spinner spinner_carnos;
    //车牌号列表适配器
    private ArrayAdapter<String> carnosAdapter;
    //车牌号字段
    private String str_carnos;
    //车牌号数组
    private String[] strs_canos;
    //订单号
    private String str_orderSn;
    /**
     * Order id sent to the server as "applyid"; excute does nothing while it is empty.
     */
    private String str_orderId;
    private Marker markerStart;
    private Marker markerEnd;
    /**
     * strs_canos holds the split plate numbers; the spinner adapter and the selection handler
     * index into the same array.
     */
    private List<GeoPoint> list_gp;


    Polyline mPolyline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_car_listlocation);
        // initIntent must run before initCarNosSpinner, which needs strs_canos, and initBDMap must
        // run before any drawing, since drawing uses map.
        initIntent();
        initView();
        initTitle();
        initCarNosSpinner();
        initBDMap();

        //从服务器获取数据
        excute();

    }

    private List<LatLng> getTestList(){
        List<LatLng> list = new ArrayList<>();
        list.add(new LatLng(39.92235, 116.380338));
        list.add(new LatLng(39.93335, 116.380338));
        return list;
    }

    /**
     * Fixes the zoom at level 14 once; later draws only move the centre, so this zoom stays in
     * place.
     */
    private void initBDMap(){
        map = mapview.getMap();

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        map.setMapStatus(msu);
    }

    private void initTitle(){
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.clwzxx));
        Button bt_back = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Reads "carNo", "sn" and "applyId" from the extras; with no extras all stay null, so no
     * spinner is filled and no request is sent.
     */
    private void initIntent() {
        Intent intent = this.getIntent();
        if(intent!=null){
            Bundle data = intent.getExtras();
            if(data!=null){
                str_carnos = data.getString("carNo");
                str_orderSn = data.getString("sn");
                str_orderId = data.getString("applyId");
                Log.e("gac","orderID："+str_orderId);
            }
        }
        if(!TextUtils.isEmpty(str_carnos)) {
            // split takes a regex, so the pipe is escaped to split on a literal '|': "A1|B2" gives
            // ["A1","B2"].
            strs_canos = str_carnos.split("\\|");
        }
    }

    private void initView() {
        mapview = (MapView) findViewById(R.id.mymapCoverLayout);
        spinner_carnos = (Spinner) findViewById(R.id.spcars);

    }
    private String str_selectCarNos;
   /**
    * Sends a request only when both the order id and a selected plate are non-empty, so an intent
    * without plates shows an empty map.
    */
   private void excute(){
        if(!TextUtils.isEmpty(str_orderId) && !TextUtils.isEmpty(str_selectCarNos)){
            requestLoaction(str_selectCarNos,str_orderId);
        }

   }

    private void initCarNosSpinner(){
        if(strs_canos!=null && strs_canos.length>0){
            carnosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,strs_canos);
            // Sets the first plate as selected before any listener exists, so the excute call in
            // onCreate already has a plate to request.
            str_selectCarNos = strs_canos[0];
            carnosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_carnos.setAdapter(carnosAdapter);
            spinner_carnos.setSelection(0,true);
        }else {
            return;
        }
        //添加Spinner事件监听
        spinner_carnos.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // position indexes strs_canos, the same array backing the adapter, so it always
                // names the shown plate.
                str_selectCarNos = strs_canos[position];
                excute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {


            }
        });
    }
    public void clearOverlay() {
        map.clear();
        marker= null;
    }

    /**
     * Posts carno and applyid to the trace URL. On success the reply's "model" JSON holds a
     * "gpslist" array, and each entry's string lat and lon become a LatLng.
     */
    private void  requestLoaction(String carno,String id){
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this,
                null);

        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("carno", carno);
        reqParmMap.put("applyid", id);
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(final Map<String, Object> resultMap, Map<String, String> reqMap) {
                // Any result other than "success" shows the server's message and leaves the
                // current drawing on the map.
                if (!((String) resultMap.get("result"))
                        .equals("success" )) {
                    CarTraceListActivity.this.showCustomToast(resultMap
                            .get("message").toString());
                } else {
                    String reqResultStr = resultMap.get("model").toString();
                    Log.e("gac","str:"+reqResultStr);
                    String listStr = StringUtils.transJsonToMap(reqResultStr).get("gpslist").toString();
                    Log.e("gac","liststr:"+listStr);


                    TypeToken<List<LatLngBean>> typeToken = new TypeToken<List<LatLngBean>>() {
                    };
                    List<LatLngBean> taskPOJOList = StringUtils.convertMapToList(listStr, typeToken);

                    // With no points a toast is shown and the method returns before drawTraceTask,
                    // so the previous track stays visible.
                    if(taskPOJOList==null || taskPOJOList.size()==0){
                        CarTraceListActivity.this.showCustomToast(CarTraceListActivity.this.getString(R.string.nopoint));
                       return;
                    }
                    List<LatLng> list_ll = new ArrayList<>();
                    for(int i =0 ;i<taskPOJOList.size();i++){
                        // Double.parseDouble throws on a missing or non-numeric coordinate, so one
                        // bad entry stops the whole draw.
                        LatLng ll = new LatLng(Double.parseDouble(taskPOJOList.get(i).getLat()),Double.parseDouble((taskPOJOList.get(i).getLon())));
                        list_ll.add(ll);
                    }
                    drawTraceTask(list_ll);
                }
            }
        });
        commAsyncTask.execute(Constant.CAR_SEARCH_TRACE_URL, reqParmMap);
    }

    BitmapDescriptor bd_start = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_qi);
    BitmapDescriptor bd_end = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_map_zhong);
    /**
     * Expects a non-empty list, as requestLoaction ensures. With one point, start and end markers
     * share a spot and no line is drawn, because messages start at the second point.
     */
    private void drawTraceTask(final List<LatLng> list){
        // Removes markers and polylines from any earlier vehicle before drawing this one.
        clearOverlay();

        for(int i=0;i<list.size();i++){
            Log.e("gac","lat:"+list.get(i).latitude +" log:"+list.get(i).longitude);
        }
        map.animateMapStatus(MapStatusUpdateFactory.newLatLng(list.get(0)));

        MarkerOptions ooA = new MarkerOptions().position(list.get(0)).icon(bd_start)
                .zIndex(9).draggable(true);
        ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
        markerStart = (Marker)(map.addOverlay(ooA));
        MarkerOptions ooB = new MarkerOptions().position(list.get(list.size() -1)).icon(bd_end)
                .zIndex(9).draggable(true);
        ooB.animateType(MarkerOptions.MarkerAnimateType.drop);
        markerEnd = (Marker)(map.addOverlay(ooB));

        Log.e("gac", "drawTraceTask");
        // Takes a new generation number. The loop runs only while traceGen still equals gen, so
        // selecting another plate or destroying the activity ends this thread at its next step.
        final int gen = ++traceGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LatLng> tempList = new ArrayList<>();
                for(int i=0; i<list.size() && gen==traceGen; i++){
                    tempList.add(list.get(i));
                    if(i>=1) {
                        Message msg = new Message();
                        msg.what = gen;
                        // Sends a copy because the thread keeps adding to tempList. For three
                        // points, the messages carry [p0,p1] and then [p0,p1,p2].
                        msg.obj= new ArrayList<>(tempList);
                        mHandler.sendMessage(msg);
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * volatile so the worker thread sees increments made on the main thread.
     */
    private volatile int traceGen;

    /**
     * Created during construction on the main thread, so handleMessage runs where the map may be
     * touched.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages from an older generation that were already queued when a new draw
            // began.
            if(msg.what != traceGen) return;
            List<LatLng> latLngs = (List<LatLng>)msg.obj;

            drawTrace(latLngs);

        }
    };

    /**
     * Adds a new dotted, semi-transparent red polyline each time. Earlier shorter ones stay
     * underneath until clearOverlay runs.
     */
    private void drawTrace(List<LatLng> listLatLng){

        final List<LatLng> list = listLatLng;
        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(list);
                    mPolyline = (Polyline) map.addOverlay(ooPolyline);

        mPolyline.setDottedLine(true);
    }

    @Override
    protected void onDestroy() {
        // Bumping the generation stops the worker loop, and the removal below discards messages it
        // has already queued.
        traceGen++;
        mHandler.removeCallbacksAndMessages(null);
        mapview.onDestroy();
        super.onDestroy();
        // The marker bitmaps are recycled only after the map view is torn down.
        bd_start.recycle();
        bd_end.recycle();
    }

    @Override
    protected void onPause() {
        // Forwards pause and resume to the MapView so the map follows the activity lifecycle.
        mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

}
