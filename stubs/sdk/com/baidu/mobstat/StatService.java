// Stand-in for the Baidu mobile statistics SDK, mobstat (not available here): page visits are not recorded.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(android.support.v4.app.Fragment fragment) {
    }

    public static void onPause(android.support.v4.app.Fragment fragment) {
    }

    public static void onResume(android.app.Fragment fragment) {
    }

    public static void onPause(android.app.Fragment fragment) {
    }
}
