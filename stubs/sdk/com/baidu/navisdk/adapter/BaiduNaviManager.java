// Stand-in for the Baidu navigation SDK, navisdk (not available here): init() succeeds, but no route can be
// planned: launchNavigator reports onRoutePlanFailed() on the main looper and returns false.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    /**
     * This stub ignores the path and TTS arguments and never calls onAuthResult, unlike the real
     * SDK, which reports its key check there; here initStart and initSuccess run at once, on the
     * calling thread.
     */
    public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
            Object ttsCallback, Handler ttsStateHandler, Object ttsStateListener) {
        inited = true;
        if (listener != null) {
            listener.initStart();
            listener.initSuccess();
        }
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
            final RoutePlanListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onRoutePlanFailed();
                }
            });
        }
        return false;
    }
}
