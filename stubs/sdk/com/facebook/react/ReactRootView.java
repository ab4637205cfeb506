// Stand-in for React Native (com.facebook.react.ReactRootView): React Native can't be had here.
// The view stays empty.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    /** startReactApplication(manager, moduleName, initialProperties): shows nothing. */
    public void a(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
    }

    /** unmountReactApplication() */
    public void a() {
    }
}
