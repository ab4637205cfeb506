/*
 * Single-line TextView that scrolls its text as a marquee without needing real focus.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** 一直滚动（跑马灯）的单行 TextView：总当作有焦点。 */
public class AlawaysMarqueeTextView extends TextView {
    public AlawaysMarqueeTextView(Context context) { this(context, null); }
    public AlawaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() { return true; }
}
