// Stand-in for React Native (com.facebook.react.modules.core.PermissionAwareActivity): React Native can't be had here.
// The app only declares it; no member is called.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
}
