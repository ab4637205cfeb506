/*
 * Signature pad: touch moves build a smoothed Path, and each finished stroke is painted into an
 * off-screen white bitmap the size of the view. onDraw shows that bitmap with the stroke in
 * progress on top. flag turns true once a finger has moved, and false again on clear() or a
 * resize, which also starts a blank bitmap.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 手写签名板：画出手指轨迹；getFlag() 为 true 表示已经签过，getCachebBitmap() 给出白底签名图。 */
public class WritePaintView1 extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private float lastX, lastY;
    /**
     * A tap with no movement leaves this false, so it reports drawn ink rather than touches.
     */
    private boolean flag;

    public WritePaintView1(Context context) { this(context, null); }
    public WritePaintView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            cacheCanvas.drawColor(Color.WHITE);
            flag = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves from the previous point to the midpoint of the previous and current
                // points. For example, last (10,10) and now (20,14) give control point (10,10) and
                // end point (15,12).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                flag = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // On lift the stroke is committed to the bitmap and the path is emptied, so the
                // path holds only the stroke under the finger.
                if (cacheCanvas != null) cacheCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    public boolean getFlag() { return flag; }

    public Bitmap getCachebBitmap() {
        // Commits any stroke still in progress so the returned bitmap includes it. The result is
        // the live buffer, and it is null before the view is first sized.
        if (cacheCanvas != null && !path.isEmpty()) cacheCanvas.drawPath(path, paint);
        return cacheBitmap;
    }

    public void clear() {
        path.reset();
        if (cacheCanvas != null) cacheCanvas.drawColor(Color.WHITE);
        flag = false;
        invalidate();
    }
}
