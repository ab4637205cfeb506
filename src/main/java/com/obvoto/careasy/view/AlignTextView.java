/*
 * TextView subclass whose two constructors only pass through, adding no behavior beyond TextView.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 详情页左侧的标签文字(两端对齐的标题列)
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
