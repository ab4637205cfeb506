/*
 * An abstract FragmentActivity base that hands its lifecycle, result, key-up, back and new-intent
 * callbacks to one ReactActivityDelegate, created while the instance is constructed. onCreate,
 * onPause, onResume and onDestroy run the superclass step first and then the delegate. Activity
 * and permission results go only to the delegate. For key-up, back and new intents, the delegate
 * is asked first, and the platform default runs only when it reports the event as not handled.
 */
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;

public abstract class ReactFragmentActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * Built in the field initializer, so a subclass override of createReactActivityDelegate() or
     * getMainComponentName() runs before that subclass's own fields are set.
     */
    private final ReactActivityDelegate mDelegate = this.createReactActivityDelegate();

    protected ReactFragmentActivity() {
    }

    /**
     * Unless a subclass overrides this, the null returned here is the component name that
     * createReactActivityDelegate passes to the delegate.
     */
    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, this.getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mDelegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The || short-circuits, so super.onKeyUp is skipped whenever the delegate consumes the
        // key.
        return this.mDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour, which can finish the activity, runs only when the delegate
        // returns false.
        if (!this.mDelegate.onBackPressed()) {
            super.onBackPressed();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!this.mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
