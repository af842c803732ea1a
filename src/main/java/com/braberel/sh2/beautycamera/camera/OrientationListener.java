/*
 * Base class with empty tilt callbacks, so subclasses override only the directions they need.
 */
package com.braberel.sh2.beautycamera.camera;

public class OrientationListener {
	public OrientationListener() {
	}

	public void onTiltDown() {
	}

	public void onTiltLeft() {
	}

	public void onTiltRight() {
	}

	public void onTiltUp() {
	}
}
