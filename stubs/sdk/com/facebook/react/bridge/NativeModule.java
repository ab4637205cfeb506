// Stand-in for React Native (com.facebook.react.bridge.NativeModule): React Native can't be had here.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
