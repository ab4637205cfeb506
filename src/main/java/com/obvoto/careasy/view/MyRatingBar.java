/*
 * Five TextViews show filled or empty stars; a tap on the n-th sets the rating to n and tells the
 * listener, but only while the bar itself is clickable. The clickable flag comes from the XML
 * android:clickable attribute and defaults to true.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 五颗星的评分条：点第 n 颗星评 n 星；setClickable(false) 后只显示不可改。
 */
public class MyRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChanged(int val);
    }

    private int star;
    private OnRatingChangeListener listener;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.clickable});
        // Checked on each tap rather than once at setup, so a later setClickable call takes effect
        // immediately.
        setClickable(a.getBoolean(0, true));
        a.recycle();
        for (int i = 1; i <= 5; i++) {
            final int value = i;
            TextView view = new TextView(context);
            view.setTextSize(28);
            view.setGravity(Gravity.CENTER);
            view.setPadding(8, 0, 8, 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        setStar(value);
                        if (listener != null) {
                            listener.onRatingChanged(value);
                        }
                    }
                }
            });
            addView(view);
        }
        // Starts at 0, so all five stars are drawn empty.
        setStar(0);
    }

    public void setStar(int star) {
        this.star = star;
        // Child i is filled when i is below star, so setStar(3) fills the first three; values
        // above 5 fill all and below 1 fill none, while getStar returns the value as given.
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            view.setText(i < star ? "★" : "☆");
            view.setTextColor(i < star ? Color.rgb(0xFF, 0xA0, 0x00) : Color.GRAY);
        }
    }

    public int getStar() {
        return star;
    }

    /**
     * Only taps notify the listener; setStar does not.
     */
    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
