/*
 * Same shape as CaptureCallback: onStart at the beginning, onResult with an error code at the end.
 */
package com.braberel.beautycamera.view;

public interface ProcessCallback {
    void onStart();
    void onResult(int errorCode);
}
