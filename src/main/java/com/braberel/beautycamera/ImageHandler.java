package com.braberel.beautycamera;

import android.os.Handler;
import android.os.Message;

/**
 * Redraw handler of BeautyPhotoActivity; the load and process threads post message 0 to it.
 */
class ImageHandler extends Handler {

    final BeautyPhotoActivity activity;

    /**
     * The no-argument constructor binds to the looper of the creating thread, so this must be
     * built on the UI thread for its redraws to be legal.
     */
    ImageHandler(BeautyPhotoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Other message codes are ignored.
        switch (msg.what) {
            case 0:
                // Shows the beautified image unless the contrast view is held down or no result
                // exists yet; then the source is shown.
                if (activity.srcBitmap != null) {
                    if (activity.showEffect && (activity.dstBitmap != null)) {
                        activity.cropImageView.setImage(activity.dstBitmap);
                    } else {
                        activity.cropImageView.setImage(activity.srcBitmap);
                    }
                    // imageInitAngle holds the EXIF rotation read at load time.
                    activity.cropImageView.setImageInitAngle(activity.imageInitAngle);
                }
                break;
            default:
                break;
        }
    }
}
