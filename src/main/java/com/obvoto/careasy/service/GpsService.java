package com.obvoto.careasy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** 司机执行任务时的持续定位服务；绑定的页面通过 GpsCallback 收到每次的经纬度（文本）。 */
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

    public void setLocationCallback(GpsCallback callback) { this.callback = callback; }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        if (loc != null && callback != null) callback.onLocationChanged(String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()));
    }

    @Override
    public void onDestroy() {
        client.unRegisterLocationListener(this);
        client.stop();
        super.onDestroy();
    }
}
