// Stand-in for React Native (com.facebook.react.ReactActivityDelegate): React Native can't be
// had here. It shows an empty ReactRootView and leaves every event to the activity.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (mainComponentName != null) {
            activity.setContentView(new ReactRootView(activity));
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Not consumed. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** Not handled. */
    public boolean onBackPressed() {
        return false;
    }

    /** Not handled. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
