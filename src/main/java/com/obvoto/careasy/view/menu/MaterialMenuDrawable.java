/*
 * Draws a square icon, 24 dp on each side, from three stroked lines whose shape is set by a single
 * offset. An offset of 0 draws the three-line menu and 1 draws an arrow. Values above 1 fold back,
 * so 2 looks the same as 0. Alpha and colour filter are applied to the shared paint.
 */
package com.obvoto.careasy.view.menu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 标题栏左上角的菜单图标: 三条横线 (汉堡) 随抽屉滑动变成返回箭头
 */
public class MaterialMenuDrawable extends Drawable {

    /** 线条粗细 */
    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    /** 变换的起止状态 */
    public enum AnimationState {
        BURGER_ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    /**
     * Stored as given; draw maps it into a 0 to 1 progress.
     */
    private float offset;

    public MaterialMenuDrawable(float density, int color, Stroke stroke) {
        // The size scales with density: density 2 gives 48 px. Stroke width is scaled by the same
        // density.
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.strokeWidth * density);
    }

    /** offset 0 为汉堡, 1 为箭头, 2 又回到汉堡 (反向关闭时) */
    public void setTransformationOffset(AnimationState state, float offset) {
        this.offset = offset;
        invalidateSelf();
    }

    public float getTransformationOffset() {
        return offset;
    }

    @Override
    public void draw(Canvas canvas) {
        // Values past 1 are mirrored, so an offset of 1.5 draws the same as 0.5.
        float p = offset <= 1 ? offset : 2 - offset;
        float w = size, m = w / 6, mid = w / 2;
        // 中间的线, 变成箭头杆
        canvas.drawLine(m, mid, w - m, mid, paint);
        // 上下两条线的左端收拢到中线, 右端移到中间, 成为箭头
        float y = mid - 2 * m + p * 2 * m, endX = w - m - p * (mid - m), endY = mid - 2 * m - p * m;
        // With size 48, m is 8 and mid is 24. At p 0 the top line runs flat from (8,8) to (40,8);
        // at p 1 it runs from (8,24) to (24,0).
        canvas.drawLine(m, y, endX, endY, paint);
        // The lower line mirrors the upper one about the horizontal centre, using 2 * mid minus
        // each y.
        canvas.drawLine(m, 2 * mid - y, endX, 2 * mid - endY, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the lines are painted and the rest of the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
