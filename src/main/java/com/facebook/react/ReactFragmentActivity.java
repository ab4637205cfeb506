package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;

public abstract class ReactFragmentActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * Built in the field initializer, so a subclass override of b() or a() runs before that
     * subclass's own fields are set.
     */
    private final g a = this.b();

    protected ReactFragmentActivity() {
    }

    protected String a() {
        return null;
    }

    protected g b() {
        return new g(this, this.a());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.a.a(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.a.d();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.a.e();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.a.f();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.a.a(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The superclass sees the key only when the delegate does not consume it.
        return this.a.a(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only if the delegate reports it did not handle back.
        if (!this.a.g()) {
            super.onBackPressed();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Same rule as back: the superclass gets the intent only when the delegate returns false.
        if (!this.a.a(intent)) {
            super.onNewIntent(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.a.a(requestCode, permissions, grantResults);
    }
}
