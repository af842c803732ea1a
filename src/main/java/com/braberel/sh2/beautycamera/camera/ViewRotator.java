package com.braberel.sh2.beautycamera.camera;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rotates the leaf widgets under a root view to follow device tilt, keeping the container layout
 * fixed.
 */
public class ViewRotator extends OrientationListener {
	private float angle = 0;
	private Handler handler;
	private ViewGroup rootView;
	/**
	 * Ids listed here are skipped along with their whole subtree when rotating.
	 */
	private List<Integer> excludedIds = new ExcludedIdList(this);

	public ViewRotator(ViewGroup root) {
		rootView = root;
		handler = new Handler();
	}

	/**
	 * Width of 1 or less means the view is not laid out yet; then one retry is posted for visible,
	 * unanimated views, and the retry passes isRetry true so it never reposts.
	 */
	final void animateView(float degree, View view, boolean isRetry) {
		if (view.getWidth() > 1) {
			RotateAnimation rotateAnimation = new RotateAnimation(angle,
					degree, view.getWidth() / 2.0F,
					view.getHeight() / 2.0F);
			// Keeps the rotated pose after the animation ends instead of snapping back.
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setDuration(500L);
			view.startAnimation(rotateAnimation);
			Log.d("rotate", view.toString());
			return;
		}
		// view not laid out yet: retry later
		if (view.getVisibility() == View.VISIBLE
				&& !isRetry
				&& view.getAnimation() == null) {
			handler.postDelayed(new RotateRetryTask(this, degree, view),
					300L);
		}
	}

	/**
	 * Buttons, text and image views rotate in place; other groups are walked recursively; any
	 * other view is left alone.
	 */
	private void rotateChildren(float degree, ViewGroup viewGroup) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			if (!excludedIds.contains(
					view.getId())) {
				if ((view instanceof Button)
						|| (view instanceof TextView)
						|| (view instanceof ImageView)) {
					animateView(degree, view, false);
				} else if (view instanceof ViewGroup) {
					rotateChildren(degree, (ViewGroup) view);
				}
			}
		}
	}

	private void rotateTo(float degree, boolean force) {
		// Skips a repeat of the current angle unless forced.
		if (angle % 360F != degree || force) {
			Log.d("rotate", "retate");
			// rotate the shorter way round
			float backward = (angle % 360F - degree + 360F) % 360F;
			float forward = ((degree - angle % 360F) + 360F) % 360F;
			float turn = backward >= forward ? forward : -backward;
			rotateChildren(angle + turn, rootView);
			// Stored as the target, not angle + turn, so later modulo comparisons use 0..359 values.
			angle = degree;
		}
	}

	/**
	 * displayRotation and the UI angle differ by 90 for each tilt; keep both sides of each pair
	 * together.
	 */
	@Override
	public void onTiltDown() {
		CameraManager.getInstance().displayRotation = 0;
		rotateTo(90F, false);
	}

	@Override
	public void onTiltLeft() {
		CameraManager.getInstance().displayRotation = 90;
		rotateTo(0.0F, false);
	}

	@Override
	public void onTiltRight() {
		CameraManager.getInstance().displayRotation = 270;
		rotateTo(180F, false);
	}

	@Override
	public void onTiltUp() {
		CameraManager.getInstance().displayRotation = 180;
		rotateTo(270F, false);
	}

	int animationCount;
}
