package com.obvoto.careasy.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/** 详情底栏的展开/收起：可见时收起并隐藏，隐藏时展开；箭头图标跟着转 180°。 */
public class FooterAnimation extends Animation {
    private final View footer;
    private final ImageView icon;
    private final boolean expand;
    private final int fullHeight;

    public FooterAnimation(View footer, ImageView icon) {
        this.footer = footer;
        this.icon = icon;
        this.expand = footer.getVisibility() != View.VISIBLE;
        footer.measure(View.MeasureSpec.makeMeasureSpec(((View) footer.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.fullHeight = footer.getMeasuredHeight();
        setDuration(300);
        if (expand) {
            footer.getLayoutParams().height = 0;
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float t, Transformation tr) {
        ViewGroup.LayoutParams lp = footer.getLayoutParams();
        if (t >= 1f) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expand) footer.setVisibility(View.GONE);
        } else {
            lp.height = (int) (fullHeight * (expand ? t : 1 - t));
        }
        footer.requestLayout();
        if (icon != null) icon.setRotation(expand ? 180 * t : 180 * (1 - t));
    }
}
