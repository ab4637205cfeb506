/*
 * ProgressBar that both constructors switch to indeterminate mode, so callers set no progress
 * value.
 */
package com.obvoto.careasy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的转圈提示（不定进度）
 */
public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
