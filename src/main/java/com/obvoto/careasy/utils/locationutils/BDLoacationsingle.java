/*
 * Requests one high-accuracy Baidu location fix as soon as an instance is built and keeps the
 * result for later reads. The constructor creates a LocationClient, registers the inner listener,
 * sets the options and starts the client. When the fix arrives, the listener stores a
 * "longitude|latitude" string and a city string taken from the address, then stops the client.
 * Until that callback runs, both getters return null.
 */
package com.obvoto.careasy.utils.locationutils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

public class BDLoacationsingle {
    Context context;
    public LocationClient mLclient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private String lantLng;
    private LatLng mLatLang;
    private boolean isLoactoinEnd = false;
    private String city;
    /**
     * Construction already starts the request, so a caller reads the getters later, after the
     * asynchronous callback has had time to run.
     */
    public BDLoacationsingle(Context context){
        this.context = context;
        init();
    }
    private void init() {
        mLclient = new LocationClient(context);
        mLclient.registerLocationListener( myListener );
        initLocation();
    }
    public String getlanLng(){
        return lantLng;
    }
    /**
     * Returns null before the fix arrives and the literal "error" when the fix carried no address
     * text.
     */
    public String getCity(){

        return city;
    }
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode. Hight_Accuracy);//设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span=0;
        option.setScanSpan(span);//0即仅定位一次
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        // The options must be applied before start(), because the client begins locating with
        // whatever options it holds at that moment.
        mLclient.setLocOption(option);
        mLclient.start();
    }
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的结果
            BDLoacationsingle.this.isLoactoinEnd = true;
            Log.e("gac",location.getLatitude() + " "+location.getLongitude()+" direct:"+location.getDirection());
            // Longitude comes first here, so longitude 116.4 and latitude 39.9 give "116.4|39.9".
            lantLng = location.getLongitude() + "|"+location.getLatitude();
            String str = location.getAddrStr();
            if(str==null||str.equals("")) {
                city = "error";
            }else {
                // Keeps everything after the first two characters of the address, so "abcdef"
                // becomes "cdef".
                city = str.substring(2, str.length());
                Log.e("gac","city:"+city);

            }
            // Stopping after the first result ends this instance's work; a new instance is needed
            // for a fresh fix.
            mLclient.stop();
        }
    }
}
