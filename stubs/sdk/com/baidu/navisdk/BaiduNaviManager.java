// Stand-in for the Baidu navigation SDK, old navisdk (not available here): the engine cannot start here:
// initEngine reports engineInitFail() on the main looper, and launchNavigator starts nothing but keeps the start
// point of the last route it was asked for.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void initEngine(Activity activity, String sdcardPath, final BNaviEngineManager.NaviEngineInitListener listener,
            LBSAuthManagerListener authListener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.engineInitStart();
                    listener.engineInitFail();
                }
            });
        }
    }

    public BNaviPoint start;

    public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int mode, boolean isGPSNav,
            int strategy, OnStartNavigationListener listener) {
        this.start = start;
    }
}
