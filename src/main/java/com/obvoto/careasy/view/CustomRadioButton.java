/*
 * Adds nothing to RadioButton: both constructors only pass their arguments through.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部标签按钮：图标与文字颜色由页面切换
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
