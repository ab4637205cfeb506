/*
 * Vertical strip that draws the 27 characters of LETTERS in equal cells and paints the one at
 * index current in blue. A touch maps its y position to a cell and reports that letter to the
 * listener. setIndex moves the highlight from outside without calling the listener.
 */
package com.obvoto.careasy.view.indexview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 右侧字母索引条（# A-Z）：按住/滑动时回调所指字母，setIndex 高亮列表当前所在字母。 */
public class IndexView extends View {

    /** 实现其中一个方法即可。 */
    public interface OnIndexChangeListener {
        /**
         * The view only calls onIndexChanged, and its default forwards to onIndexChange, so a
         * listener may override either one.
         */
        default void onIndexChanged(int index, char letter) { onIndexChange(index, letter); }
        default void onIndexChange(int index, char letter) { }
    }

    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndexChangeListener listener;
    /**
     * -1 means no letter is highlighted.
     */
    private int current = -1;

    public IndexView(Context context) { this(context, null); }
    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnIndexChangeListener(OnIndexChangeListener l) { listener = l; }

    /** 高亮字母 tag（取首字符）。 */
    public void setIndex(String tag) {
        // A tag whose first character is not in LETTERS makes indexOf return -1, which clears the
        // highlight.
        current = tag == null || tag.isEmpty() ? -1 : LETTERS.indexOf(Character.toUpperCase(tag.charAt(0)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal share of the height; for example, a 540 px view gives 20 px
        // cells. Text size is 80% of the smaller of cell height and view width, and each baseline
        // sits at 0.8 of its cell.
        float cell = getHeight() / (float) LETTERS.length();
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(i == current ? 0xFF1E88E5 : Color.DKGRAY);
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Example: y 270 on a 540 px view gives 270 / 540 * 27 = 13.5, truncated to 13, which is
        // M.
        int i = (int) (e.getY() / getHeight() * LETTERS.length());
        if (i < 0 || i >= LETTERS.length()) return true;
        // The listener fires only when the finger enters a new cell, and never on lift. Touches
        // above or below the strip are still consumed.
        if (e.getAction() != MotionEvent.ACTION_UP && i != current) {
            current = i;
            invalidate();
            if (listener != null) listener.onIndexChanged(i, LETTERS.charAt(i));
        }
        return true;
    }
}
