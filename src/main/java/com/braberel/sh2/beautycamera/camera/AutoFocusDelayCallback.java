/*
 * Turns an autofocus result into a delayed step: when focusing ends, the stored task is posted to
 * run 500 ms later.
 */
package com.braberel.sh2.beautycamera.camera;

import android.hardware.Camera;
import android.os.Handler;

class AutoFocusDelayCallback implements Camera.AutoFocusCallback {

    final CameraManager manager;
    private final Runnable onFocusDone;

    AutoFocusDelayCallback(final CameraManager manager, Runnable onFocusDone) {
        this.manager = manager;
        this.onFocusDone = onFocusDone;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The success flag is not checked, and new Handler() binds to the looper of the thread
        // delivering this callback.
        Handler handler = new Handler();
        handler.postDelayed(onFocusDone, 500);
    }
}
