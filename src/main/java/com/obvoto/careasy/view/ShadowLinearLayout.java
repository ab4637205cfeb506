/*
 * LinearLayout with only the XML-inflation constructor, adding no behaviour of its own.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 弹窗的半透明遮罩容器(点空白处关闭由页面处理)
 */
public class ShadowLinearLayout extends LinearLayout {

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
