/*
 * View that draws a green tick as two round-capped strokes positioned by fractions of its size, so
 * the tick scales with its bounds. startTickAnim fades the tick in over 500 ms.
 */
package com.obvoto.careasy.view.alertdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 成功的对勾：绿色对勾，startTickAnim 时淡入显示
 */
public class SuccessTickView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SuccessTickView(Context context) {
		this(context, null);
	}

	public SuccessTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#43A047"));
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// The short arm runs from (20%, 55%) down to the corner at (42%, 75%), and the long arm
		// rises to (80%, 30%). In a 100×100 view the corner sits at (42, 75).
		canvas.drawLine(w * 0.2f, h * 0.55f, w * 0.42f, h * 0.75f, paint);
		canvas.drawLine(w * 0.42f, h * 0.75f, w * 0.8f, h * 0.3f, paint);
	}

	public void startTickAnim() {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(500);
		startAnimation(fadeIn);
	}
}
