/*
 * Android service that runs a location client from onCreate to onDestroy, asking for a GPS fix in
 * bd09ll coordinates every 10000 ms. Each fix goes three ways: a background POST of car, organ,
 * status and coordinates, a broadcast, and a direct call to the bound page's callback if one is
 * set. Task fields come from the Intent of either start or bind. They stay in fields shared by all
 * later fixes, so the latest Intent that carries carno decides what is uploaded.
 */
package com.obvoto.careasy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.constant.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 司机执行任务时的持续定位服务；每次的经纬度（文本）上传服务器、以 SEND_LATITUDE_LONGITUUDE_ACTION 广播给执行页面，
 * 并交给绑定页面的 GpsCallback。车牌、单位编号、任务状态由启动或绑定的 Intent 传入（carno、organno、status）。
 */
public class GpsService extends Service implements BDLocationListener {

    public interface GpsCallback {
        void onLocationChanged(String lat, String lng);
    }

    public class GpsBinder extends Binder {
        public GpsService getService() { return GpsService.this; }
    }

    private final GpsBinder binder = new GpsBinder();
    private LocationClient client;
    private GpsCallback callback;
    /**
     * Defaults until an Intent with carno arrives: empty car and organ numbers and status "start".
     */
    private String carNo = "", organNo = "", status = "start";

    @Override
    public void onCreate() {
        super.onCreate();
        client = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        client.setLocOption(option);
        client.registerLocationListener(this);
        client.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        readTask(intent);
        // START_STICKY lets the system recreate the service after killing it. The new instance
        // then gets a null Intent and keeps the default fields until another start or bind.
        return START_STICKY;
    }

    private void readTask(Intent intent) {
        // An Intent without carno changes nothing. With carno, a missing organno resets to empty
        // while a missing status keeps the previous one.
        if (intent != null && intent.getStringExtra("carno") != null) {
            carNo = intent.getStringExtra("carno");
            organNo = intent.getStringExtra("organno") == null ? "" : intent.getStringExtra("organno");
            status = intent.getStringExtra("status") == null ? status : intent.getStringExtra("status");
        }
    }

    public void setLocationCallback(GpsCallback callback) { this.callback = callback; }

    @Override
    public IBinder onBind(Intent intent) {
        readTask(intent);
        return binder;
    }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        // A null fix is dropped: no upload, no broadcast and no callback.
        if (loc == null) return;
        String lat = String.valueOf(loc.getLatitude()), lng = String.valueOf(loc.getLongitude());
        Map<String, String> params = new HashMap<String, String>();
        params.put("carno", carNo);
        params.put("organno", organNo);
        params.put("status", status);
        params.put("latitude", lat);
        params.put("longitude", lng);
        HttpPostAsyncTask upload = new HttpPostAsyncTask(this, null);
        upload.setShowDialog(2);
        upload.execute(ApiConstants.UPLOAD_POSITION_URL, params);
        sendBroadcast(new Intent(Constant.SEND_LATITUDE_LONGITUUDE_ACTION).putExtra("latitude", lat).putExtra("longitude", lng));
        // The callback runs on every fix only while a bound page has set it.
        if (callback != null) callback.onLocationChanged(lat, lng);
    }

    @Override
    public void onDestroy() {
        // Ends the updates started in onCreate before the service itself is torn down.
        client.unRegisterLocationListener(this);
        client.stop();
        super.onDestroy();
    }
}
