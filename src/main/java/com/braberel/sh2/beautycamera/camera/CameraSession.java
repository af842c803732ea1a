/*
 * Carries the capture listener from takePicture to PreviewFrameCallback.
 */
package com.braberel.sh2.beautycamera.camera;

class CameraSession {

    CaptureCallback listener;

}
