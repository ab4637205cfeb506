/*
 * Fades a view from fully transparent to opaque over 300 ms, resetting alpha to zero on every
 * call.
 */
package com.obvoto.careasy.view.viewimage.Animations;

import android.view.View;

/**
 * 轮播切页时新页面的淡入
 */
public class SliderAnimation {

    public void onNextItemAppear(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }
}
