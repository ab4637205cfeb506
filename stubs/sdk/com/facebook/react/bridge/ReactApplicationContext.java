// Stand-in for React Native (com.facebook.react.bridge.ReactApplicationContext): React Native can't be had here.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** No JavaScript runs here, so no activity is ever attached. */
    public Activity getCurrentActivity() {
        return null;
    }
}
