/*
 * Relays a finished autofocus to a FocusListener as onFocusEnd, whether focusing succeeded or not;
 * with a null listener nothing happens.
 */
package com.braberel.sh2.beautycamera.camera;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback {

    final CameraManager manager;
    private final FocusListener callback;

    FocusCallback(final CameraManager manager, final FocusListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (null != this.callback) {
            callback.onFocusEnd();
        }
    }

}
