/*
 * Callbacks fired when a toast is displayed and when it is removed.
 */
package com.obvoto.careasy.view.toast;

public interface LifecycleCallback {
    /**
     * 显示Toast
     */
    void onDisplayed();

    /**
     *移除Toast
     */
    void onRemoved();
}
