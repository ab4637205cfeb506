/*
 * Shows one scheduled bus's line for the user: onCreate sets up the views, starts a location
 * client, reads the intent extras and, if the network is up, posts the organization id and car
 * number to the server. The reply fills the time and station views and the numbered station list,
 * and a background lookup turns the car's coordinates into an address. Each location fix is looked
 * up in the same way, and once the car's coordinates are known the distance between user and car
 * is shown and the location client is stopped. carLatitude/carLongitude and count are shared
 * between the server callback, the location listener, refresh and locationinMap.
 */
package com.obvoto.careasy.activity.schedulebus;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.BusDetailsAdapter;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.bean.ScheduledBusLineModel;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.locationutils.BaiduAddress;
import com.obvoto.careasy.utils.NetworkDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公务车-我的班车-班车详情
 *
 */
public class MyScheduledBusDetailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the "position" extra as text; distinct from the int field below.
     */
    private String position = "";
    private int location = 0;
    private String carNo = "";
    private String organid = "";
    private String company = "";
    private String scheduledBusName = "";

    private ListView listView;
    private BusDetailsAdapter adapter;
    private List<ScheduledBusLineModel> listItems;
    private TextView busnoView,starttimeView,endtimeView,
            startwork_startlocationView,startwork_endlocationView,
            gooffwork_startlocationView,gooff_endlocationView;
    private LinearLayout showView;
    private ImageView refreshBtn;
    private TextView updatetimeView,nowyoulocationView,nowcarlocationView,cartipenamesView;

    /**
     * Interval in milliseconds between periodic location fixes, so the listener fires about every
     * 5 seconds while the client runs.
     */
    private static final int UPDATE_TIME = 5000;
    private Intent intent;
    private Bundle bundle;
    private String carNames[];
    private String carNos[];
    private String busnameItems;
    private String buscarnos;
    private Button backBtn,titlerefreshBtn;
    private TextView busnametipView,distanceView;
    private ProgressBar progressBar,carviewrefreshBar;
    private ImageView locationinmapView;
    private RelativeLayout temp1;
    private TextView tv_driver, driver_price;
    private Button addschbusbtnBtn;
    private double myLat = 0.0 , myLon = 0.0;
    private LocationClient locationClient = null;

    /**
     * Car coordinates as text from the server reply; they stay null until the first successful
     * reply and may hold the literal "null", which is why every reader tests for both empty and
     * "null".
     */
    private String carLatitude,carLongitude;
    /**
     * User coordinates as text built from each fix; "0.0" in either one means the fix is treated
     * as unusable.
     */
    private String mylanStr,mylonStr;

    private TextView tv_title_name;

    /**
     * True when the network was available at the last check; decides whether
     * checkNetWorkAndShowInfor sends the request.
     */
    private boolean networkState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order below matters: initTitle must run before initView, which sets a listener
        // on titlerefreshBtn, and before initValues, which writes into tv_title_name.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_my_scheduled_busdetails);
        initTitle();
        initView();
        setPosition();
        initValues();
        checkNetWorkAndShowInfor();
    }

    private void initTitle(){
        ActionBar actionBar = getActionBar();
        // Only the custom view is shown, so the back and refresh buttons come from the inflated
        // action bar layout rather than the default title.
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_myscheduled_budetails);

        backBtn = (Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        titlerefreshBtn = (Button)actionBar.getCustomView().findViewById(R.id.refresh_titlebtn);
        tv_title_name = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        backBtn.setOnClickListener(this);
    }

    private void initView(){
        // The network state is read here first. refresh() reads it again on each call.
        networkState = NetworkDetector.detect(this);
        busnoView = (TextView)findViewById(R.id.busno);
        starttimeView = (TextView)findViewById(R.id.starttime);
        endtimeView = (TextView)findViewById(R.id.endtime);
        startwork_startlocationView = (TextView)findViewById(R.id.startwork_startlocation);
        startwork_endlocationView = (TextView)findViewById(R.id.startwork_endlocation);
        gooffwork_startlocationView = (TextView)findViewById(R.id.gooffwork_startlocation);
        gooff_endlocationView = (TextView)findViewById(R.id.gooff_endlocation);
        showView = (LinearLayout)findViewById(R.id.empty_message_view);
        listView = (ListView)findViewById(R.id.listView);
        refreshBtn = (ImageView) findViewById(R.id.refresh);
        updatetimeView = (TextView)findViewById(R.id.updatetime);
        nowyoulocationView = (TextView)findViewById(R.id.nowyoulocation);
        cartipenamesView = (TextView)findViewById(R.id.cartipenames);
        nowcarlocationView = (TextView)findViewById(R.id.nowcarlocation);
        busnametipView = (TextView)findViewById(R.id.busnametip);
        distanceView = (TextView)findViewById(R.id.distance);
        progressBar = (ProgressBar)findViewById(R.id.viewrefresh);
        carviewrefreshBar = (ProgressBar)findViewById(R.id.carviewrefresh);
        locationinmapView = (ImageView)findViewById(R.id.locationinmap);
        temp1 = (RelativeLayout)findViewById(R.id.temp1);
        tv_driver = (TextView)findViewById(R.id.tv_driver);
        driver_price = (TextView)findViewById(R.id.driver_price);
        addschbusbtnBtn = (Button)findViewById(R.id.addschbusbtn);

        titlerefreshBtn.setOnClickListener(this);
        locationinmapView.setOnClickListener(this);
        temp1.setOnClickListener(this);
        addschbusbtnBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
    }

    private void initValues(){
        intent = getIntent();
        // When extras are present, busnameItems and buscarnos must both be set, because they are
        // split below without a null check.
        if(null != intent){
            bundle = intent.getExtras();
            if(null != bundle){
                organid = bundle.getString("organid");
                busnameItems = bundle.getString("busnameItems");
                buscarnos = bundle.getString("buscarnos");
                carNo = bundle.getString("buscarno");
                position = bundle.getString("position");
                company = bundle.getString("company");
                scheduledBusName = bundle.getString("scheduledBusName");

                tv_title_name.setText(company + scheduledBusName + "路线图");
                // split takes a regular expression, so the pipe is escaped; "A|B|C" gives three
                // names, and trailing empty pieces are dropped.
                carNames  =  busnameItems.split("\\|");
                carNos  =  buscarnos.split("\\|");
            }
        }
    }

    private void setPosition(){
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);  //设置手机GPS可使用
        option.setCoorType("bd09ll");//设置返回经纬度坐标系
        option.setPriority(LocationClientOption.GpsFirst);//定位优先级
        option.setProdName("CarEasyApp");//设置产品线名称
        option.setScanSpan(UPDATE_TIME);//设置定时定位的时间间隔，单位毫秒
        locationClient.setLocOption(option);
        // The listener is registered before start so the first fix from requestLocation is not
        // missed.
        locationClient.registerLocationListener(myListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Acts only while the client is still started; it unregisters the listener, drops both
     * references and stops location updates.
     */
    private void stopRequestLocation(){
        if((null != locationClient) && (locationClient.isStarted())){
            locationClient.unRegisterLocationListener(myListener);
            myListener = null;
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Counts non-null fixes since the last reset; it is incremented even for fixes later rejected
     * as 0.0, and is reset to 0 by refresh and when the client is stopped.
     */
    private int count = 0;
    private BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                    count++;
                    myLat = bdLocation.getLatitude();
                    myLon = bdLocation.getLongitude();

                    // Concatenating with "" gives Java's double text form, so an exact zero
                    // becomes "0.0", which the check below relies on.
                    mylanStr = myLat + "";
                    mylonStr = myLon + "";

                // Both coordinates must be non-zero before an address lookup starts; a fix with
                // either one at 0.0 only advances count.
                if(!mylanStr.equals("0.0") && !mylonStr.equals("0.0")){

                    //您当前的位置
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            // Runs off the UI thread because the lookup is a network call; returns
                            // null if the reply cannot be parsed.
                            return getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
                        }

                        @Override
                        protected void onPostExecute(String str) {
                            // Car coordinates not known yet: fixes 1 to 5 show the user's address
                            // with error texts for update time and car position; on the sixth fix
                            // count is reset and the client is stopped, ending the retries until
                            // refresh restarts it.
                            if(TextUtils.isEmpty(carLatitude)||"null".equals(carLatitude)||TextUtils.isEmpty(carLongitude)||"null".equals(carLongitude)){
                                if(count <= 5){
                                    progressBar.setVisibility(View.GONE);
                                    carviewrefreshBar.setVisibility(View.GONE);

                                    nowyoulocationView.setText(str);
                                    updatetimeView.setText(getResources().getString(R.string.updatetimeerror));
                                    nowcarlocationView.setText(getResources().getString(R.string.carlocationerrorwei));
                                }else{
                                    count = 0;
                                    progressBar.setVisibility(View.GONE);
                                    carviewrefreshBar.setVisibility(View.GONE);
                                    if (null != locationClient) {
                                        locationClient.stop();
                                    }
                                }
                            }else{
                                progressBar.setVisibility(View.GONE);
                                carviewrefreshBar.setVisibility(View.GONE);
                                //获取经纬度获取到之后计算距离
                                double diatance = BaiduAddress.getDistance(Double.parseDouble(mylanStr), Double.parseDouble(mylonStr), Double.parseDouble(carLatitude), Double.parseDouble(carLongitude));

                                nowyoulocationView.setText(str);
                                distanceView.setText(diatance + MyScheduledBusDetailsActivity.this.getResources().getString(R.string.midictance));
                                count = 0;
                                if (null != locationClient) {
                                    locationClient.stop();
                                }
                            }

                        }

                        @Override
                        protected void onPreExecute() {
                            // Both spinners are shown while a lookup is pending and hidden in
                            // every branch of onPostExecute.
                            progressBar.setVisibility(View.VISIBLE);
                            carviewrefreshBar.setVisibility(View.VISIBLE);
                        }
                    }.execute(mylanStr, mylonStr);

                }
            }
        }
    };

    private void checkNetWorkAndShowInfor(){
        // With no network the empty view and a toast are shown and no request is sent.
        if(networkState){
            showView.setVisibility(View.GONE);
            execute();
        }else{
            showView.setVisibility(View.VISIBLE);
            this.showCustomToast(getString(R.string.net_exception_tip));
        }
    }
    private void execute(){
        // The request carries only the organization id and car number taken from the intent
        // extras.
        Map<String, String> reqParmMap = new HashMap<String, String>();
        reqParmMap.put("organid", organid);
        reqParmMap.put("carno", carNo);
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(0);
        commAsyncTask.setPostCompleteListener(new HttpPostAsyncTask.PostFormCompleteListener() {
            @Override
            public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
                // A null result means the request gave no data, so the empty view is shown.
                if(null != resultMap){
                    showView.setVisibility(View.GONE);
                    final ScheduledBusLineModel scheduledBusLineModel = getScheduledBusLineModel(resultMap);
                    listItems = getListItems(scheduledBusLineModel);
                    // An empty station string yields an empty list, which is treated like no data:
                    // the details are not filled in.
                    if ( (null == listItems) || (0 == listItems.size())) {
                        showView.setVisibility(View.VISIBLE);
                    } else {
                        // Setting these lets the location listener compute the distance on its
                        // next fix and lets locationinMap open the map screen.
                        carLatitude = scheduledBusLineModel.getLatitude();
                        carLongitude = scheduledBusLineModel.getLongitude();

                            showView.setVisibility(View.GONE);
                        busnoView.setText(scheduledBusLineModel.getCarno());
                        starttimeView.setText(scheduledBusLineModel.getWorktime());
                        endtimeView.setText(scheduledBusLineModel.getHometime());
                        startwork_startlocationView.setText(scheduledBusLineModel.getStartwork_startlocation());
                        startwork_endlocationView.setText(scheduledBusLineModel.getStartwork_endlocation());
                        gooffwork_startlocationView.setText(scheduledBusLineModel.getGooffwork_startlocation());
                        gooff_endlocationView.setText(scheduledBusLineModel.getGooffwork_endlocation());
                        updatetimeView.setText(scheduledBusLineModel.getTime());
                        cartipenamesView.setText(scheduledBusLineModel.getBusname());
                        busnametipView.setText(scheduledBusLineModel.getBusname());
                        //查询位置
                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(String... params) {
                                return getAddrFromJsonAddr(BaiduAddress.getJsonAddr(params[0], params[1]));
                            }

                            @Override
                            protected void onPostExecute(String str) {
                                MyScheduledBusDetailsActivity.this.carviewrefreshBar.setVisibility(View.GONE);
                                scheduledBusLineModel.setLocation(str);
                                // getAddrFromJsonAddr returns null when parsing fails, so the
                                // "no car position" text is shown instead.
                                MyScheduledBusDetailsActivity.this.nowcarlocationView.setText(TextUtils.isEmpty(str) ? getString(R.string.carlocationerrorwei) : str);
                            }

                            @Override
                            protected void onPreExecute() {
                                carviewrefreshBar.setVisibility(View.VISIBLE);
                            }
                        }.execute(carLatitude, carLongitude);

                        // A new adapter is built on every successful reply, so a refresh replaces
                        // the whole station list.
                        setAdapter(listItems);
                    }
                } else {
                    showView.setVisibility(View.VISIBLE);
                }
            }
        });

        commAsyncTask.execute(Constant.GET_BUS_DETAILS_URL, reqParmMap);
    }

    /**
     * Builds a single model from the reply map; the loop reads the same fixed keys on each pass,
     * so the result does not depend on the number of entries, and an empty map returns a model
     * with no setters called.
     */
    private ScheduledBusLineModel getScheduledBusLineModel(Map<String, Object> modelMap){
        List<ScheduledBusLineModel> listscheduledbusModels = new ArrayList<ScheduledBusLineModel>();
        String busname="",busno="",starttime="",endtime="",time="",latitude="",longitude="",station="",location="";
        String startwork_startlocation="",startwork_endlocation = "",gooffwork_startlocation = "",gooffwork_endlocation = "";
        String[] stationItems;
        ScheduledBusLineModel schedualBus = new ScheduledBusLineModel();
        Iterator<Map.Entry<String, Object>> iter = modelMap.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<String, Object> entry = iter.next();
            // Each of these keys must be present, since toString on a missing key's null value
            // throws NullPointerException.
            busname =  modelMap.get("busname").toString();
            busno =  modelMap.get("carno").toString();
            starttime =  modelMap.get("worktime").toString();
            endtime =  modelMap.get("hometime").toString();
            station =  modelMap.get("station").toString();
            time =  modelMap.get("time").toString();
            latitude =  modelMap.get("latitude").toString();
            longitude =  modelMap.get("longitude").toString();
            // The address is filled in later by the background lookup in execute().
            if(!TextUtils.isEmpty(station)){
                // The route reverses for the trip home: for "A|B|C" the trip to work runs from A
                // to C and the trip home from C to A; a single station "A" sets all four to A.
                stationItems =  station.split("\\|");
                startwork_startlocation = stationItems[0];
                startwork_endlocation = stationItems[stationItems.length-1];
                gooffwork_startlocation = stationItems[stationItems.length-1];
                gooffwork_endlocation = stationItems[0];
            }
            schedualBus.setBusname(busname);
            schedualBus.setCarno(busno);
            schedualBus.setWorktime(starttime);
            schedualBus.setHometime(endtime);
            schedualBus.setStartwork_startlocation(startwork_startlocation);
            schedualBus.setStartwork_endlocation(startwork_endlocation);
            schedualBus.setGooffwork_startlocation(gooffwork_startlocation);
            schedualBus.setGooffwork_endlocation(gooffwork_endlocation);
            schedualBus.setTime(time);
            schedualBus.setLatitude(latitude);
            schedualBus.setLongitude(longitude);
            schedualBus.setStation(station);
            schedualBus.setLocation(location);
        }
        return schedualBus;
    }

    /**
     * Turns the pipe-separated station string into one numbered row per station, counting from 1:
     * "A|B|C" gives rows 1 A, 2 B, 3 C; a null model or empty station gives an empty list.
     */
    private List<ScheduledBusLineModel> getListItems(ScheduledBusLineModel models){
    List<ScheduledBusLineModel> listLineModels = new ArrayList<ScheduledBusLineModel>();
        if(null != models){
            String station = models.getStation();
            if(!TextUtils.isEmpty(station)) {
                String[] stations = station.split("\\|");
                for (int i = 0; i < stations.length; i++) {
                    ScheduledBusLineModel linesmodes = new ScheduledBusLineModel();
                    String num = (i + 1) + "";
                    linesmodes.setNum(num);
                    linesmodes.setLocationname(stations[i]);
                    listLineModels.add(linesmodes);
                }
            }
        }

        return listLineModels;
}
    private void setAdapter(List<ScheduledBusLineModel> listModels){
        adapter = new BusDetailsAdapter(MyScheduledBusDetailsActivity.this, listModels);
        listView.setAdapter(adapter);
    }
    /*
     * 从百度JSON数据格式化地址
    */
    private static String getAddrFromJsonAddr(String jsonAddr) {
        // Stays null when any step fails, including a null or malformed reply or a missing
        // "result" or "formatted_address" key.
        String addr = null;
        try {
            JSONObject jsonAddrObject = new JSONObject(jsonAddr);
            // The "result" value is read as text and parsed again as its own object before the
            // address is taken.
            JSONObject jsonResultObject = new JSONObject(jsonAddrObject.getString("result"));
            addr = jsonResultObject.getString("formatted_address");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addr;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and unregisters location updates before the activity is torn down.
        stopRequestLocation();
        finish();
    }

    /**
     * Resetting count gives the listener a fresh run of five attempts, and start restarts a client
     * that the listener may already have stopped.
     */
    private void refresh(){
        count = 0;
        carviewrefreshBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        locationClient.start();
        // The network is checked again so that a connection restored after onCreate lets the
        // request be sent.
        networkState = NetworkDetector.detect(this);
        checkNetWorkAndShowInfor();
    }
    private void locationinMap(){
       // The map screen needs the car position, so it opens only after a server reply with real
       // coordinates; otherwise a toast is shown.
       if(TextUtils.isEmpty(carLatitude)||"null".equals(carLatitude)||TextUtils.isEmpty(carLongitude)||"null".equals(carLongitude)){
           showCustomToast(getString(R.string.weigetcarlocation));
       }else {
           Intent intent=new Intent(MyScheduledBusDetailsActivity.this,BusDetailsLocationActivity.class);
           Bundle data=new Bundle();
           data.putString("organid",organid);
           data.putString("carNo",carNo);
           // The user's position is passed as text, the same form the listener stores.
           data.putString("myLat", mylanStr);
           data.putString("myLon", mylonStr);
           intent.putExtras(data);
           startActivity(intent);
       }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Three controls lead to refresh and two lead to the map screen.
            case R.id.btn_title_back:
               finish();
                break;
            case R.id.refresh_titlebtn://刷新
                refresh();
                break;
            case R.id.addschbusbtn:
                refresh();
                break;
            case R.id.temp1:
            case R.id.locationinmap://车辆实时位置
                locationinMap();
                break;
            case R.id.refresh://刷新
                refresh();
                break;
            default:
                break;
        }
    }

}
