/*
 * Shows short toasts through one shared instance that cancels the previous toast first, so rapid
 * messages replace each other instead of queueing.
 */
package com.obvoto.careasy.utils;

import android.content.Context;
import android.widget.Toast;

/** 短提示；连续提示时复用同一个 Toast。 */
public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();
    private Toast toast;

    public static ToastUtils getInstance() { return INSTANCE; }

    public void show(Context context, String msg) {
        if (toast != null) toast.cancel();
        // The application context keeps the toast from holding the calling activity; the passed
        // context is used only when it has none.
        toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToast(Context context, String msg) { show(context, msg); }
}
