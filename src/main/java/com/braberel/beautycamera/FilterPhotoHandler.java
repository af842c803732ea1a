/*
 * Handles messages on the looper of the thread that created it. For message 0 with a source
 * bitmap, it shows the filtered dstBitmap when contrastOn is set and that bitmap exists, otherwise
 * srcBitmap, then applies the stored EXIF angle; other codes are ignored.
 */
package com.braberel.beautycamera;

import android.os.Handler;
import android.os.Message;

class FilterPhotoHandler extends Handler {

    final FilterPhotoActivity activity;

    FilterPhotoHandler(FilterPhotoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                if (activity.srcBitmap != null) {
                    if (activity.contrastOn && (activity.dstBitmap != null)) {
                        activity.cropImageView.setImage(activity.dstBitmap);
                    } else {
                        activity.cropImageView.setImage(activity.srcBitmap);
                    }
                    activity.cropImageView.setImageInitAngle(activity.imageInitAngle);
                }
                break;
            default:
                break;
        }
    }
}
