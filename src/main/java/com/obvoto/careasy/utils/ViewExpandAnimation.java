/*
 * Animates a detail view's bottom margin over 300 ms: the constructor reads the current margin to
 * choose the direction, and applyTransformation moves it toward the target on each frame. The
 * view's layout params are cast, so its parent must be a LinearLayout.
 */
package com.obvoto.careasy.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 列表行底部详情的展开/收起动画：底边距在 -高度 与 0 之间变化，
 * 展开时显示详情并把箭头图标转为朝上，收起后隐藏详情、箭头复原。
 */
public class ViewExpandAnimation extends Animation {

	private View animatedView;
	private ImageView iconView;
	private LinearLayout.LayoutParams viewLayoutParams;
	private int marginStart;
	private int marginEnd;
	private boolean wasEndedAlready = false;

	public ViewExpandAnimation(View view, ImageView iconView) {
		setDuration(300);
		this.animatedView = view;
		this.iconView = iconView;
		viewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		marginStart = viewLayoutParams.bottomMargin;
		// A margin of 0 means open, so the target is minus the height to collapse; any other
		// margin expands to 0. For an open 120 px view the margin goes 0, -60 at half time, -120.
		marginEnd = marginStart == 0 ? -view.getHeight() : 0;
		if (marginEnd == 0) {
			view.setVisibility(View.VISIBLE);
		}
		if (iconView != null) {
			iconView.setRotation(marginEnd == 0 ? 180 : 0);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The last frame can arrive more than once; the flag makes the end step, and the hiding
		// after a collapse, run only once.
		if (interpolatedTime < 1.0f) {
			viewLayoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
			animatedView.requestLayout();
		} else if (!wasEndedAlready) {
			viewLayoutParams.bottomMargin = marginEnd;
			animatedView.requestLayout();
			if (marginEnd != 0) {
				animatedView.setVisibility(View.GONE);
			}
			wasEndedAlready = true;
		}
	}
}
