// Stand-in for React Native (com.facebook.react.ReactInstanceManager), with the short member
// names the app calls: React Native can't be had here. No JavaScript is ever run.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {

    private DefaultHardwareBackBtnHandler backHandler;

    /** builder() */
    public static ReactInstanceManagerBuilder a() {
        return new ReactInstanceManagerBuilder();
    }

    /** onHostPause(activity) */
    public void a(Activity activity) {
    }

    /** onHostResume(activity, backHandler) */
    public void a(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
        this.backHandler = backHandler;
    }

    /** onHostDestroy(activity) */
    public void b(Activity activity) {
        backHandler = null;
    }

    /** onBackPressed(): with no JavaScript loaded, back goes straight to the activity. */
    public void f() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }
}
