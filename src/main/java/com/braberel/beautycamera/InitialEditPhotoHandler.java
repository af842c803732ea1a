/*
 * Handles messages on the looper of the thread that created it and puts decoded images into the
 * crop view. For message 0 it does nothing when either the crop view or the source bitmap is null,
 * and it ignores any other message code.
 */
package com.braberel.beautycamera;

import android.os.Handler;
import android.os.Message;

class InitialEditPhotoHandler extends Handler {
    final InitialEditPhotoActivity activity;

    InitialEditPhotoHandler(InitialEditPhotoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Message 0 follows a successful decode. The image is applied together with its EXIF
            // rotation, kept in imageInitAngle.
            case 0:
                if ((activity.cropImageView != null)
                        && (activity.srcBitmap != null)) {
                    activity.cropImageView.setImage(activity.srcBitmap);
                    activity.cropImageView.setImageInitAngle(activity.imageInitAngle);
                }
                break;
            default:
                break;
        }
    }
}
