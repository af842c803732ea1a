/*
 * Asks the shared camera to deliver its next preview frame, and only that frame, to the manager's
 * PreviewFrameCallback.
 */
package com.braberel.sh2.beautycamera.camera;

import android.hardware.Camera;

class OneShotPreviewTask implements Runnable {

    final CameraManager manager;

    OneShotPreviewTask(final CameraManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        final Camera camera = manager.getCamera();
        camera.setOneShotPreviewCallback(manager.previewCallback);
    }
}
