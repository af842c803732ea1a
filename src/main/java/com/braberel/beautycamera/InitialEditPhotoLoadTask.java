/*
 * Decodes the photo at the activity's photoPath into srcBitmap and sends message 0 so the handler
 * shows it with its EXIF angle; the progress view is shown for the whole task and hidden on every
 * return path.
 */
package com.braberel.beautycamera;

import android.graphics.Bitmap;

import com.braberel.sh2.beautycamera.media.ImageUtils;

class InitialEditPhotoLoadTask implements Runnable {

    final InitialEditPhotoActivity activity;

    InitialEditPhotoLoadTask(InitialEditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shown before the path check, so a null or empty path hides it again before returning.
        activity.effectPanel.showProgress();
        if ((activity.photoPath == null) || (activity.photoPath.equals(""))) {
            activity.effectPanel.hideProgress();
            return;
        }
        // Runs before decoding, so it happens even when the decode returns null; in that case this
        // task sets no srcBitmap and sends no message.
        activity.releaseBitmap();
        Bitmap rzBmp = ImageUtils.decodeBitmap(activity.photoPath);

        if (rzBmp != null) {
            activity.srcBitmap = rzBmp;
            activity.imageInitAngle = ImageUtils.readExifRotation(activity.photoPath);
            activity.handler.sendEmptyMessage(0);
        }

        activity.effectPanel.hideProgress();
    }
}
