/*
 * Registers native modules with the React Native bridge. Each call to createNativeModules builds a
 * new list that holds one CarEasyReactNativeModule created with the given application context.
 */
package com.obvoto.careasy.activity.meeting;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议室页面的原生模块包: 提供 CarEasyReactNativeModule (YFRNViewController)
 */
public class CarEasyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new CarEasyReactNativeModule(reactContext));
        return modules;
    }
}
