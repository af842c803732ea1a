/*
 * Callback for the azimuth, pitch and roll an orientation sensor reports.
 */
package com.braberel.sh2.beautycamera.camera;

public interface AngleListener {
	public abstract void onAnglesChanged(double azimuth, double pitch, double roll);
}
