/*
 * Two-step listener: onStart when work begins, onResult with an integer error code when it ends.
 */
package com.braberel.beautycamera.view;

public interface CaptureCallback {
    void onStart();
    void onResult(int errorCode);
}
