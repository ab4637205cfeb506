/*
 * Wraps one Baidu location client with GPS on that repeats a fix every 5000 ms; listeners
 * registered here receive each fix after start.
 */
package com.obvoto.careasy.utils.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** 应用共用的百度定位客户端（bd09ll 坐标，5 秒一次）；页面登记监听后 start，离开时注销并 stop。 */
public class LocationTracker {
    private final LocationClient client;

    public LocationTracker(Context context) {
        client = new LocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        client.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) { client.registerLocationListener(listener); }
    public void unregisterListener(BDLocationListener listener) { client.unRegisterLocationListener(listener); }

    /**
     * A client that is already running is not started again; requestLocation asks it for a fix
     * instead.
     */
    public void start() { if (!client.isStarted()) client.start(); else client.requestLocation(); }
    /**
     * Stopping halts updates for every registered listener, since they all share this client.
     */
    public void stop() { client.stop(); }
}
