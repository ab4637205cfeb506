// Stand-in for React Native (com.facebook.react.ReactInstanceManagerBuilder), with the short
// member names the app calls: React Native can't be had here. Every setting is accepted.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

public class ReactInstanceManagerBuilder {

    /** setApplication */
    public ReactInstanceManagerBuilder a(Application application) {
        return this;
    }

    /** setCurrentActivity */
    public ReactInstanceManagerBuilder a(Activity activity) {
        return this;
    }

    /** setBundleAssetName */
    public ReactInstanceManagerBuilder a(String bundleAssetName) {
        return this;
    }

    /** setJSBundleFile */
    public ReactInstanceManagerBuilder b(String jsBundleFile) {
        return this;
    }

    /** setJSMainModulePath */
    public ReactInstanceManagerBuilder c(String jsMainModulePath) {
        return this;
    }

    /** addPackage */
    public ReactInstanceManagerBuilder a(ReactPackage reactPackage) {
        return this;
    }

    /** setUseDeveloperSupport */
    public ReactInstanceManagerBuilder a(boolean useDeveloperSupport) {
        return this;
    }

    /** setInitialLifecycleState */
    public ReactInstanceManagerBuilder a(LifecycleState state) {
        return this;
    }

    /** build() */
    public ReactInstanceManager a() {
        return new ReactInstanceManager();
    }
}
