/*
 * Button with 15 sp text whose background colour, text colour and enabled flag are chosen by a
 * numeric situation code passed to setSituation.
 */
package com.obvoto.careasy.view.btn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/** 中号按钮；setSituation 选样式：1 主色、2 警示、3 不可用、4 取消（灰）。 */
public class MiddleButton extends Button {
    private int situation;

    public MiddleButton(Context context) { this(context, null); }
    public MiddleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(15);
        setAllCaps(false);
    }

    public void setSituation(int situation) {
        this.situation = situation;
        // Any code other than 2, 3 or 4 takes the blue default branch, and that includes 1 and 0.
        // Only 3 disables the button. A new button holds situation 0 but keeps its platform
        // styling until setSituation is first called.
        switch (situation) {
            case 2: setBackgroundColor(0xFFF57C00); setTextColor(Color.WHITE); setEnabled(true); break;
            case 3: setBackgroundColor(0xFFBDBDBD); setTextColor(Color.WHITE); setEnabled(false); break;
            case 4: setBackgroundColor(0xFFEEEEEE); setTextColor(0xFF333333); setEnabled(true); break;
            default: setBackgroundColor(0xFF1E88E5); setTextColor(Color.WHITE); setEnabled(true); break;
        }
    }

    public int getSituation() { return situation; }
}
