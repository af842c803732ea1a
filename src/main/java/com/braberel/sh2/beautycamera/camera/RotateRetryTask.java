package com.braberel.sh2.beautycamera.camera;

import android.util.Log;
import android.view.View;

/**
 * Delayed retry posted by ViewRotator when a view had no size yet; counts attempts in
 * animationCount.
 */
class RotateRetryTask implements Runnable {
	final ViewRotator owner;
	private final float degree;
	private final View target;

	RotateRetryTask(ViewRotator viewrotator, float f, View view) {
		owner = viewrotator;
		degree = f;
		target = view;
	}

	@Override
	public void run() {
		owner.animationCount = 1 + owner.animationCount;
		Log.d("rotate", (new StringBuilder()).append("cnt")
				.append(owner.animationCount).append("/degree")
				.append(degree).toString());
		// flag true stops a second retry if the view is still unmeasured.
		owner.animateView(degree, target, true);
	}
}
