/*
 * Reports whether there is an active, connected network. A missing Context, a missing
 * ConnectivityManager or no active network all count as offline.
 */
package com.obvoto.careasy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络是否可用。 */
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        // 页面尚未挂到界面上时(如分页预先设置可见)没有 context, 按无网络处理
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Plain alias of isNetworkAvailable with the same null handling.
     */
    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }
}
