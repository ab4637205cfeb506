// Stand-in for JShare (cn.jiguang.share.android.utils.Logger): the JShare SDK can't be had here.
package cn.jiguang.share.android.utils;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
