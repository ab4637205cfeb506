// Stand-in for React Native's ReactActivityDelegate, under the short name (com.facebook.react.g)
// and short member names that the project's ReactFragmentActivity calls: React Native can't be
// had here. It shows an empty ReactRootView and leaves every event to the activity.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class g {
    private final Activity activity;
    private final String mainComponentName;

    public g(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        if (mainComponentName != null) {
            activity.setContentView(new ReactRootView(activity));
        }
    }

    /** onPause */
    public void d() {
    }

    /** onResume */
    public void e() {
    }

    /** onDestroy */
    public void f() {
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** onKeyUp: not consumed. */
    public boolean a(int keyCode, KeyEvent event) {
        return false;
    }

    /** onBackPressed: not handled. */
    public boolean g() {
        return false;
    }

    /** onNewIntent: not handled. */
    public boolean a(Intent intent) {
        return false;
    }

    /** onRequestPermissionsResult */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }
}
