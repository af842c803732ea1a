/*
 * Receives preview frames with their size, and captured JPEG bytes, from CameraController.
 */
package com.braberel.sh2.beautycamera.media;

public interface FrameListener {
    public void onFrameData(final byte frameData[], int frameWidth, int frameHeight);
    public void onPictureData(final byte data[]);
}
