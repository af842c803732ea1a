/*
 * Callback for a capture: shutter, the saved image's Uri, or an error.
 */
package com.braberel.sh2.beautycamera.camera;

import android.net.Uri;

public interface CaptureCallback {
	public void onError();

	public void onSaved(Uri uri);

	public void onShutter();
}
