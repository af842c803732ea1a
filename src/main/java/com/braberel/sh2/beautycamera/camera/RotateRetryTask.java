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

	RotateRetryTask(ViewRotator owner, float degree, View target) {
		this.owner = owner;
		this.degree = degree;
		this.target = target;
	}

	@Override
	public void run() {
		owner.animationCount++;
		Log.d("rotate", "cnt" + owner.animationCount + "/degree" + degree);
		// isRetry true stops a second retry if the view is still unmeasured.
		owner.animateView(degree, target, true);
	}
}
