package com.obvoto.careasy.utils;

import android.content.Context;

import com.obvoto.careasy.util.NetworkUtils;

/** 检测网络连接。 */
public class NetworkDetector {
    public static boolean detect(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isNetworkConnected(Context context) { return NetworkUtils.isNetworkAvailable(context); }
}
