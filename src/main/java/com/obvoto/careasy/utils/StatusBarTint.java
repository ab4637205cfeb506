/*
 * Colors one activity's status bar, but only after setTintEnabled(true) and only on Android 5.0
 * (API 21) or later; otherwise setTintColor does nothing.
 */
package com.obvoto.careasy.utils;

import android.app.Activity;
import android.os.Build;

/**
 * 透明状态栏时给状态栏着色(4.4 以上)
 */
public class StatusBarTint {

    private final Activity activity;
    private boolean enabled;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** colorRes 为颜色资源 id */
    public void setTintColor(int colorRes) {
        // Both conditions must hold; getColor turns the resource id into a color value before it
        // reaches the window.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
