/*
 * Requests one position from the Baidu location client and stores it as two strings that callers
 * read later. The constructor starts the client, and onReceiveLocation stops and unregisters it
 * after the first result, so each instance yields one fix. The fields are volatile so a polling
 * background thread sees the values written by the callback.
 */
package com.obvoto.careasy.utils.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 一次性定位：构造时开始定位，结果到达前 getLocation()/getAddress() 返回 null（调用方在后台线程轮询），
 * 定位失败时返回 "error"。getLocation() 为 "省:市"，getAddress() 为详细地址。
 */
public class LocationHelper implements BDLocationListener {
    private final LocationClient client;
    private volatile String location, address;

    public LocationHelper(Context context) {
        client = new LocationClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        client.setLocOption(option);
        client.registerLocationListener(this);
        client.start();
    }

    public String getLocation() { return location; }
    public String getAddress() { return address; }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        client.stop();
        client.unRegisterLocationListener(this);
        // No result or no address text counts as failure; both values become "error" so pollers
        // stop waiting.
        if (loc == null || TextUtils.isEmpty(loc.getAddrStr())) {
            address = "error";
            location = "error";
            return;
        }
        String addr = loc.getAddrStr();
        String city = TextUtils.isEmpty(loc.getCity()) ? "" : loc.getCity();
        int p = addr.indexOf("省");
        // For "中国广东省深圳市..." the 省 is at index 4 and the leading 中国 is skipped, giving "广东省"; an
        // address without 省 uses the city instead.
        String province = p >= 0 ? addr.substring(addr.startsWith("中国") ? 2 : 0, p + 1) : city;
        address = addr;
        // For example "广东省:深圳市"; an empty city leaves the province followed by the colon.
        location = province + ":" + city;
    }
}
