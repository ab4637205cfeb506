// Stand-in for the Baidu map SDK (not available here): old (2.x) engine events (network, key check); none are sent.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
