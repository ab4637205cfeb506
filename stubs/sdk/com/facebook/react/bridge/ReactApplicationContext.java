// Stand-in for React Native (com.facebook.react.bridge.ReactApplicationContext): React Native can't be had here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

    public ReactApplicationContext(Context base) {
        super(base);
    }

    private Activity currentActivity;

    /** onHostResume(activity): the activity now in front, handed to the native modules. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
