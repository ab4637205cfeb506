/*
 * Static helper that loads an animation resource by id through AnimationUtils for the given
 * context.
 */
package com.obvoto.careasy.view.alertdialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 提示框动画（res/anim）的读取
 */
public class AlertAnimations {

	public static Animation loadAnimation(Context context, int id) {
		return AnimationUtils.loadAnimation(context, id);
	}
}
