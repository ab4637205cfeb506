/*
 * Shows where the selected car currently is on a Baidu map. The plates passed in by the previous
 * screen fill a spinner, and each selection sends one HTTP request with the apply id and the
 * chosen plate. The response comes back through onResult, which parses it into the shared
 * lonLatInfor field. showCarLocation then drops a single marker and centres the map on it. Tapping
 * that marker builds an info window from the same lonLatInfor, so the popup always reflects the
 * last parsed response.
 */
package com.obvoto.careasy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.bean.LonLatInfor;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.ActivityCollector;
import com.obvoto.careasy.utils.ActivityTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆位置页面
 *
 */
public class CarListLocationActivity extends BaseActivity implements
        View.OnClickListener, BaiduMap.OnMarkerClickListener, HttpRequestTask.ResultCallback{

    // 网络连接判断
    private boolean networkAvailable;
    // 返回按钮
    private ImageView backButton;
    // 显示百度地图
    private MapView mapView;
    // 传递参数intent
    private Intent intent;
    // 传递参数bundle
    private Bundle bundle;
    // 车牌号
    private String carNo;
    // 车的id
    private String id;
    // 车列表
    private Spinner carNo_cur;
    // 单独车位置
    private BitmapDescriptor bitmap_cur;
    // 百度地图
    private BaiduMap mBaiduMap;
    // 显示多量车查看单车弹框
    private InfoWindow mInfoWindow;
    // 显示单车页面
    private LonLatInfor lonLatInfor;
    // 车牌号列表
    private String[] carNos_cur;
    // 选中车
    private String carNo_cur_str;
    // 申请id
    private String applycarId;

    //列表车的数据绑定
    private ArrayAdapter<String> carNosAdapter = null;


    /**
     * Extras are read before initViews because initViews splits carNo into the spinner items. The
     * first position request is sent only after initViews has set networkAvailable and mBaiduMap,
     * which the request path and its callback use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_easy_car_listlocation);
        // create activity
        ActivityTracker.getInstance().addActivity(this);
        ActivityCollector.getInstance().addActivity(this);
        readIntentExtras();
        initViews();
        loadCarPosition();
    }


    /**  * 初始化布局 */
    private void initViews() {

        // 判断是否联网 --> 设置网络
        networkAvailable = NetworkUtils
                .isNetworkAvailable(this);
        // Because networkAvailable is checked only here, later spinner selections reuse this one
        // result instead of checking the network again.
        backButton = (ImageView) findViewById(R.id.btn_title_back);
        mapView = (MapView) findViewById(R.id.mymapCoverLayout);

        // The pipe is escaped because split takes a regex, where a bare "|" means alternation. For
        // example, "A123|B456" gives two spinner items, and a value with no pipe gives one.
        carNos_cur = carNo.split("\\|");

        //获取ui控件
        carNo_cur = (Spinner) findViewById(R.id.spcars);
        //将可选内容与ArrayAdapter连接起来
        carNosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carNos_cur);
        //设置下拉列表的风格
        carNosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter添加到spinner中
        carNo_cur.setAdapter(carNosAdapter);
        //设置默认值
        carNo_cur.setSelection(0, true);

        // 显示缩放控件
        mapView.showZoomControls(true);
        // 隐藏比例尺
        mapView.showScaleControl(false);
        // create BaiduMap
        mBaiduMap = mapView.getMap();
        // The map status is built with zoom 17 only, so the first result sets the centre later
        // through animateMapStatus and keeps this zoom.
        mBaiduMap.clear();
        // 设置地图模式
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 初始缩放级别
        MapStatus mMapStatus = new MapStatus.Builder().zoom(17).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        //单车
        bitmap_cur = BitmapDescriptorFactory.fromResource(R.mipmap.car_easy_my_task_driver);

        // There is only one marker on the map at a time, because every result clears the map
        // first. This listener therefore always opens the popup for the latest position.
        mBaiduMap.setOnMarkerClickListener(this);

        //事件选择
        carNo_cur_str = carNo_cur.getSelectedItem().toString(); //车牌号选中
        carNo_cur.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int pos,
                                       long id) {

                // The plate is stored before the request is built, because requestCarPosition
                // reads carNo_cur_str as the "carNocursel" parameter.
                carNo_cur_str = carNos_cur[pos];
                loadCarPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // 注册事件
        backButton.setOnClickListener(this);

    }

    /**
     * 读取前一页面传递的参数
     */
    private void readIntentExtras() {

        intent = this.getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                carNo = bundle.getString("carNo");
                id = bundle.getString("id");
                applycarId = bundle.getString("applyId");
            }
        }
    }


    /**
     * 获得单车位置信息
     */
    private void loadCarPosition() {

        // When offline, only a toast is shown and the map keeps whatever marker it already had.
        if (networkAvailable) {

            requestCarPosition();

        } else {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.netexception),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求单车位置
     */
    private void requestCarPosition() {
        // The request runs asynchronously. Its outcome arrives in onResult through the callback
        // set below, not as a return value.
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        //回调
        httpRequestTask.setCallback(this);
        httpRequestTask.setRequestType(0);
        Map<String, String> param = new HashMap<>();
        param.put("applycarId", applycarId);
        param.put("carNocursel", carNo_cur_str);
        httpRequestTask.execute(ApiConstants.CAR_POSITION_URL, param);
    }

    @Override
    public void onResult(Map<String, Object> map, Map<String, String> errMap) {
        // The callback map is parsed through its string form as JSON. The "model" value is itself
        // a JSON string that is parsed again to reach "position".
        String responseMsg = map.toString();
        Log.d("appdebug", "responseMsg: " + responseMsg);

        String model;
        JSONObject j;
        // The field is reset first so that a failed or empty response cannot leave the previous
        // car's position on show.
        lonLatInfor = null;

        try {
            // Every getString call before the LonLatInfor is built throws if its key is missing.
            // In that case the catch leaves lonLatInfor null and the "no location" branch below
            // runs.
            j = new JSONObject(responseMsg);
            model = j.getString("model");

            // 解析数据
            j = new JSONObject(model);
            // When position is empty or the text "null", nothing is parsed and lonLatInfor stays
            // null.
            String position = j.getString("position");
            // 该车的位置
            if (!TextUtils.isEmpty(position) && !"null".equals(position)) {

                // 解析传递值
                JSONObject jcar = new JSONObject(position);
                Log.d("position", "position--> " + jcar.length());

                // The org.json getString method returns the text "null" for a JSON null, which is
                // why each value is compared with "null" before its setter is called.
                String time = jcar.getString("time");
                String status = jcar.getString("status");
                String location = jcar.getString("location");
                String direction = jcar.getString("direction");
                String carno = jcar.getString("carno");
                String longitude = jcar.getString("longitude");
                String latitude = jcar.getString("latitude");
                String carsign = jcar.getString("carsign");

                // 判断值是否为空
                lonLatInfor = new LonLatInfor();

                if (!time.equals("null")) {
                    lonLatInfor.setTime(time);
                }
                if (!status.equals("null")) {
                    lonLatInfor.setStatus(status);
                }
                if (!location.equals("null")) {
                    lonLatInfor.setLocation(location);
                }
                if (!direction.equals("null")) {
                    lonLatInfor.setDirection(direction);
                }
                if (!TextUtils.isEmpty(carno) && !carno.equals("null")) {
                    lonLatInfor.setCarno(carno);
                }
                if (!TextUtils.isEmpty(longitude) && !longitude.equals("null")) {
                    lonLatInfor.setLongitude(longitude);
                }
                if (!TextUtils.isEmpty(latitude) && !latitude.equals("null")) {
                    lonLatInfor.setLatitude(latitude);
                }
                if (!carsign.equals("null")) {
                    lonLatInfor.setCarsign(carsign);
                }
                // Nothing in this screen reads the result flag back. It only marks the object as
                // filled from a parsed position.
                lonLatInfor.setResult("success");// 手动添加成功标识

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Latitude and longitude are checked again because their setters are skipped for empty or
        // "null" text. A parsed position without coordinates still clears the map and shows the
        // toast.
        if (lonLatInfor == null
                || TextUtils.isEmpty(lonLatInfor.getLatitude()) || "null".equals(lonLatInfor.getLatitude())
                || TextUtils.isEmpty(lonLatInfor.getLongitude()) || "null".equals(lonLatInfor.getLongitude())) {
            mBaiduMap.clear();
            Toast.makeText(CarListLocationActivity.this, R.string.carlocationnull,
                    Toast.LENGTH_SHORT).show();
        }else {
            // 单车位置显示
            showCarLocation(lonLatInfor);

        }

    }


    /**
     * 显示单车位置信息显示
     *
     * @param lonLatInfor
     */
    private void showCarLocation(LonLatInfor lonLatInfor) {
        // 清除显示位置
        mBaiduMap.clear();
        // 纬度
        String latitude = lonLatInfor.getLatitude();
        // 经度
        String longtitude = lonLatInfor.getLongitude();
        //转化经度纬度为lanlng点
        LatLng latLng = new LatLng(Double.parseDouble(latitude),
                Double.parseDouble(longtitude));
        // 显示单独车的显示位置和车牌
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longtitude)) {
            // Coming from onResult, both coordinates are already non-empty, so the parse above and
            // this branch always see usable text.
            OverlayOptions option;

            option = new MarkerOptions().position(
                    new LatLng(Double.parseDouble(latitude), Double.parseDouble(longtitude)))
                    .icon(bitmap_cur).zIndex(9).draggable(true);

            // 掉下特效
            ((MarkerOptions) option).animateType(MarkerOptions.MarkerAnimateType.drop);
            // The marker is added with z-index 9 and then set to 0 on the returned Marker, so the
            // later value is the one that applies.
            Marker marker = (Marker) (mBaiduMap.addOverlay(option));
            marker.setZIndex(0);

        } else {
            Toast.makeText(this,
                    String.format(getString(R.string.nocarlocation), lonLatInfor.getCarno()),
                    Toast.LENGTH_SHORT).show();
        }

        // Centring uses newLatLng, which moves the map but keeps the zoom set in initViews.
        if (lonLatInfor != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * The map view is told to release itself before the activity's own teardown. The marker icon
     * bitmap is recycled last, once nothing can draw it.
     */
    @Override
    protected void onDestroy() {
        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        super.onDestroy();
        bitmap_cur.recycle();

    }

    @Override
    protected void onResume() {
        // The MapView lifecycle calls are forwarded here and in onPause so the map pauses and
        // resumes with the screen.
        mapView.onResume();
        super.onResume();
        // 百度统计(onResume中调用)
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        // 百度统计(onPause中调用)
        StatService.onPause(this);
    }

    /**
     * Builds the popup from the last parsed response, not from the tapped marker's own data. This
     * matches because the map holds only that one marker.
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onMarkerClick(Marker arg0) {
        View v;
        TextView carno;
        TextView carstatus;
        TextView carlocation;
        TextView carfangxiang;
        TextView cardate;
        TextView carsign;

        // 从layout中加载该View。
        v = this.getLayoutInflater().inflate(R.layout.car_easy_car_single_mappop,
                null);
        // 获取mappop中控件
        carno = (TextView) v.findViewById(R.id.carNo);
        carstatus = (TextView) v.findViewById(R.id.carstatus);
        carlocation = (TextView) v.findViewById(R.id.carlocation);
        carfangxiang = (TextView) v.findViewById(R.id.carfangxiang);
        cardate = (TextView) v.findViewById(R.id.cardate);
        carsign = (TextView) v.findViewById(R.id.carsign);

        // mappop赋值
        carno.setText(lonLatInfor.getCarno());
        carstatus.setText(lonLatInfor.getStatus());
        carsign.setText(lonLatInfor.getCarsign());
        carlocation.setText(lonLatInfor.getLocation());
        carfangxiang.setText(lonLatInfor.getDirection());
        cardate.setText(lonLatInfor.getTime());

        // Anchoring uses the marker's position, so the popup follows the marker even after the map
        // has been re-centred.
        LatLng ll = arg0.getPosition();
        // 将布局文件转换成bitmap
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(v);

        // 显示弹出pop
        mInfoWindow = new InfoWindow(bitmap, ll, -47, null);
        // Returning true marks the tap as handled.
        mBaiduMap.showInfoWindow(mInfoWindow);
        return true;
    }

    /**
     * ui事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
        }
    }

}
