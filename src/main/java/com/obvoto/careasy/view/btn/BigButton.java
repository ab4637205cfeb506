/*
 * Plain Button subclass that sets an 18 sp text size and leaves label case as written.
 */
package com.obvoto.careasy.view.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** 页面底部的大号主按钮。 */
public class BigButton extends Button {
    /**
     * Chains to the two-argument constructor with null attributes, so both constructors get the
     * same styling.
     */
    public BigButton(Context context) { this(context, null); }
    public BigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(18);
        setAllCaps(false);
    }
}
