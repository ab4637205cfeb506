/*
 * Turns a coordinate into an address through Baidu reverse geocoding. Each instance sends one
 * request from its constructor. The result callback stores the address, releases a one-count latch
 * and destroys the geocoder. The static helpers build on that: addressOf may wait on the latch,
 * getJsonAddr wraps the address in JSON, and getAddrFromJsonAddr reads it back.
 */
package com.obvoto.careasy.utils.locationutils;

import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 通过百度地图获取当前地址的工具类
 **/
public class BaiduAddress implements OnGetGeoCoderResultListener {
    ReverseGeoCodeOption option=new ReverseGeoCodeOption();
    GeoCoder geoCoder= GeoCoder.newInstance();
    /**
     * Volatile because the callback writes it while the thread in addressOf reads it; it stays
     * null until the callback runs.
     */
    private volatile String address=null;
    private final CountDownLatch done = new CountDownLatch(1);

    public BaiduAddress(LatLng latLng){
        // The listener is registered before reverseGeoCode is called, so the result has a receiver
        // when it arrives.
        geoCoder.setOnGetGeoCodeResultListener(this);
        option.location(latLng);
        geoCoder.reverseGeoCode(option);
    }
    public String getAddress(){
        return address;
    }
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        Log.e("gac","getgetAddress");
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        Log.e("gac","getAddress");

        // A missing or failed result stores a fixed fallback text instead of null.
        if(reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){
            //详细地址获取不到
            address="位置信息获取不到";
        }else {
            address=reverseGeoCodeResult.getAddress();
        }
        // Counting down first releases any waiter in addressOf; the geocoder is destroyed
        // afterwards, so an instance serves only one request.
        done.countDown();
        geoCoder.destroy();
    }

    /** 反地理编码取地址；在后台线程最多等 5 秒，在主线程不等待。取不到为 null。 */
    public static String addressOf(LatLng latLng) {
        BaiduAddress a = new BaiduAddress(latLng);
        // The main thread is never blocked. There it returns whatever has been set so far, which
        // is null if the callback has not yet run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A timeout or an interrupt ends the wait quietly; the current value is returned
            // either way.
            try { a.done.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
        }
        return a.getAddress();
    }

    /** 坐标的地址，写成百度地理编码接口的 JSON：{"status":0,"result":{"formatted_address":...}}。 */
    public static String getJsonAddr(String lat, String lng) {
        try {
            // Unparsable lat or lng strings throw, and the catch below turns that into null.
            String addr = addressOf(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
            JSONObject result = new JSONObject().put("formatted_address", addr == null ? "" : addr);
            // A null address gives status 1 and an empty formatted_address. Any non-null address,
            // including the fallback text, gives status 0, as in
            // {"status":0,"result":{"formatted_address":"X"}}.
            return new JSONObject().put("status", addr == null ? 1 : 0).put("result", result).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** 从 getJsonAddr 的 JSON 取出地址，取不到为 null。 */
    public static String getAddrFromJsonAddr(String json) {
        try {
            // Status is not checked, so a status-1 JSON yields "". Bad JSON or missing keys yield
            // null.
            return new JSONObject(json).getJSONObject("result").getString("formatted_address");
        } catch (Exception e) {
            return null;
        }
    }

    /** 两点距离（米）。 */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

}
