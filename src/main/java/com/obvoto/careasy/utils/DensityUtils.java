/*
 * Converts dp to pixels using the screen density and adds 0.5 to round to the nearest pixel. For
 * example, 10 dp at density 1.5 gives 15.
 */
package com.obvoto.careasy.utils;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
