/*
 * Horizontal row of five text stars built in the constructor. setStarNum fills stars 0..index with
 * a solid star and the rest with an outline. When clicks are allowed, a tap fills up to that star
 * and reports the 1-based count to the listener.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;

/**
 * 五星评分; 可点时(默认可点)点第 n 颗星选 n 星并通知 StarNumberListener(参数为星数 n)
 */
public class StarRatingView extends LinearLayout {

    public interface StarNumberListener {
        void onStarNumberChanged(int num);
    }

    private StarNumberListener listener;
    private boolean clickable = true;

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 5; i++) {
            // Copied into a final local so each click handler keeps its own star index.
            final int index = i;
            TextView star = new TextView(context);
            star.setTextSize(28);
            star.setPadding(6, 0, 6, 0);
            star.setTextColor(getResources().getColor(R.color.orgagecolor));
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        // setStarNum takes a 0-based index while the listener gets a count:
                        // tapping the third star passes index 2 and reports 3.
                        setStarNum(index);
                        if (listener != null) {
                            listener.onStarNumberChanged(index + 1);
                        }
                    }
                }
            });
            addView(star);
        }
        // -1 leaves all five stars empty at start.
        setStarNum(-1);
    }

    public void setStarClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setStarNumberInterface(StarNumberListener listener) {
        this.listener = listener;
    }

    /** 点亮下标 0..index 的星 */
    public void setStarNum(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i <= index ? "★" : "☆");
        }
    }
}
