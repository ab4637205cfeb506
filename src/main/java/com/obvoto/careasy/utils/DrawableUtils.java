package com.obvoto.careasy.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * 代码生成的背景: 形状、填充色、圆角、描边宽度与颜色
 */
public class DrawableUtils {

    public static GradientDrawable createShapeDrawable(int shape, int fillColor, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
