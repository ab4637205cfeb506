package com.obvoto.careasy.utils.locationutils;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 通过百度地图获取当前地址的工具类
 **/
public class BaiduAddress implements OnGetGeoCoderResultListener {
    ReverseGeoCodeOption option=new ReverseGeoCodeOption();
    GeoCoder geoCoder= GeoCoder.newInstance();
    private String address=null;

    /**
     * The listener is registered before the request so the result is not missed. The address stays
     * null until the reverse-geocode callback runs.
     */
    public BaiduAddress(LatLng latLng){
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

        // A null result or any error code stores a fixed message instead of leaving address null.
        if(reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){
            //详细地址获取不到
            address="位置信息获取不到";
        }else {
            address=reverseGeoCodeResult.getAddress();
        }
    }
}
