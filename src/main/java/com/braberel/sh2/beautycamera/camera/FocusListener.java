/*
 * Receives the start and end of a focus request made through CameraManager.focus.
 */
package com.braberel.sh2.beautycamera.camera;

public interface FocusListener {

    public void onFocusStart();

    public void onFocusEnd();

}
