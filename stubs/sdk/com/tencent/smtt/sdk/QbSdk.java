// Stand-in for Tencent X5 (com.tencent.smtt.sdk.QbSdk): the X5 browser core can't be had here.
// The X5 core never loads; the system WebView is used instead.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Loaded);
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static void preInit(Context context, PreInitCallback callback) {
        report(callback);
    }

    /** Reports on the main looper: core init finished, X5 view not loaded. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        report(callback);
    }

    private static void report(final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
