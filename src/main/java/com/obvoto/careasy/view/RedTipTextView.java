/*
 * TextView that paints a red dot in its top-right corner after drawing its text, and maps the
 * page's visibility codes 1 and 2 onto VISIBLE and GONE.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** 右上角带小红点的 TextView；红点随 View 可见性显示（页面用 setVisibility 控制）。 */
public class RedTipTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedTipTextView(Context context) { this(context, null); }
    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is an eighth of the height, but at least 4 px. For example, a 48 px tall view
        // gives r = 6, so the circle's centre sits 6 px in from the right and top edges and the
        // circle touches both.
        float r = Math.max(4, getHeight() / 8f);
        canvas.drawCircle(getWidth() - r, r, r, paint);
    }

    /** 页面用 1 显示红点、2 隐藏红点; 其它值同 View。 */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility == 1 ? VISIBLE : visibility == 2 ? GONE : visibility);
    }
}
