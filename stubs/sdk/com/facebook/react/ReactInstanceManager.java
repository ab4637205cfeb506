// Stand-in for React Native (com.facebook.react.ReactInstanceManager): React Native can't be had
// here. No JavaScript is ever run.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {

    private DefaultHardwareBackBtnHandler backHandler;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
        this.backHandler = backHandler;
    }

    public void onHostDestroy(Activity activity) {
        backHandler = null;
    }

    /** With no JavaScript loaded, back goes straight to the activity. */
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }
}
