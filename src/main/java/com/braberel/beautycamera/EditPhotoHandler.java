package com.braberel.beautycamera;

import android.os.Handler;
import android.os.Message;

class EditPhotoHandler extends Handler {

    final EditPhotoActivity activity;

    EditPhotoHandler(EditPhotoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 0 is sent by the load tasks once srcBitmap has been replaced, message 1 by the
        // crop task once the crop is saved as the next step. Other codes are ignored.
        switch (msg.what) {
            case 0:
                // Either may still be null if the message arrives before the view is set up or
                // after the bitmap was cleared.
                if ((activity.cropImageView != null)
                        && (activity.srcBitmap != null)) {
                    // The crop frame is hidden, then the image and its EXIF rotation are applied
                    // in that order.
                    activity.cropImageView.setIsShowCropView(false);
                    activity.cropImageView.setImage(activity.srcBitmap);
                    activity.cropImageView.setImageInitAngle(activity.imageInitAngle);
                }
                break;
            case 1:
                // A saved crop counts as an edit and can be undone.
                activity.edited = true;
                activity.updateUndoButtons();
                break;
            default:
                break;
        }
    }

}
