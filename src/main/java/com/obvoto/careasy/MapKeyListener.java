/*
 * Receives map engine network and key-check events and only writes them to the error log; a
 * permission code of 0 counts as success and is not logged.
 */
package com.obvoto.careasy;

import android.util.Log;

import com.baidu.mapapi.MKGeneralListener;

/**
 * 百度地图引擎的网络与授权事件: 出错时记录日志
 */
public class MapKeyListener implements MKGeneralListener {

    @Override
    public void onGetNetworkState(int error) {
        Log.e("MapKeyListener", "network error: " + error);
    }

    @Override
    public void onGetPermissionState(int error) {
        if (error != 0) {
            Log.e("MapKeyListener", "map key error: " + error);
        }
    }
}
