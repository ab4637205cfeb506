// Stand-in for React Native (com.facebook.react.common.LifecycleState): React Native can't be had here.
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}
