/*
 * Styles a TextView as a red rounded badge with white centered text, and can place itself in a
 * corner or the center of a FrameLayout parent. show and hide only switch visibility between
 * VISIBLE and GONE.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** 红底白字的数字角标。 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1, POSITION_TOP_RIGHT = 2, POSITION_BOTTOM_LEFT = 3, POSITION_BOTTOM_RIGHT = 4, POSITION_CENTER = 5;
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context) { this(context, null); }
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // Radius and padding are in raw pixels, while text size 11 is in scaled pixels.
        bg.setCornerRadius(40);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setPadding(8, 0, 8, 0);
    }

    /** 角标位置（1 左上，2 右上，3 左下，4 右下，5 居中）。 */
    public void setBadgePosition(int position) {
        badgePosition = position;
        // Position 3 gives LEFT|BOTTOM, 5 centers both ways, and any value outside 1 to 5 falls
        // back to RIGHT|TOP like 2.
        int h = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT ? Gravity.LEFT : position == POSITION_CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
        int v = position == POSITION_BOTTOM_LEFT || position == POSITION_BOTTOM_RIGHT ? Gravity.BOTTOM : position == POSITION_CENTER ? Gravity.CENTER_VERTICAL : Gravity.TOP;
        // Outside a FrameLayout, or before layout params exist, the position is only stored and
        // the badge does not move.
        if (getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams) {
            ((android.widget.FrameLayout.LayoutParams) getLayoutParams()).gravity = h | v;
            requestLayout();
        }
    }

    public int getBadgePosition() { return badgePosition; }

    public void show() { setVisibility(VISIBLE); }
    public void hide() { setVisibility(GONE); }
}
