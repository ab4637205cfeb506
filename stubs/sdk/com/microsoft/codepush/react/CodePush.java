// Stand-in for CodePush (com.microsoft.codepush.react.CodePush): CodePush can't be had here.
// It never contacts the update server given to it; the bundle is always the one in assets.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class CodePush implements ReactPackage {

    public CodePush(String deploymentKey, Context context, boolean isDebugMode, String serverUrl) {
    }

    /** No update was ever downloaded. */
    public static String getJSBundleFile(String assetsBundleFileName) {
        return "assets://" + assetsBundleFileName;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<NativeModule>();
    }
}
