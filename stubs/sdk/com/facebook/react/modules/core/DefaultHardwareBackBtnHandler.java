// Stand-in for React Native (com.facebook.react.modules.core.DefaultHardwareBackBtnHandler): React Native can't be had here.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
