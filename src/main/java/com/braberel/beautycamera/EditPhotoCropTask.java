/*
 * Exports the cropped photo and makes its path the activity's photoPath. For a non-empty path it
 * sends message 1, then decodes that file into srcBitmap and sends message 0 so the crop view
 * shows it. The loading flag and progress view bracket the decode.
 */
package com.braberel.beautycamera;

import android.graphics.Bitmap;

import com.braberel.sh2.beautycamera.media.ImageUtils;

class EditPhotoCropTask implements Runnable {
    final EditPhotoActivity activity;

    EditPhotoCropTask(EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String srcPath = activity.exportCroppedPhoto();
        activity.photoPath = srcPath;

        if ((srcPath == null) || (srcPath.equals(""))) {
            return;
        }
        activity.handler.sendEmptyMessage(1);
        // If a load is already running, the crop has still been reported with message 1, but the
        // image isn't reloaded here.
        if (activity.loading) {
            return;
        }
        activity.loading = true;
        activity.progress.showProgress();
        activity.recycleBitmap();
        Bitmap rzBmp = ImageUtils.decodeBitmap(srcPath);
        if (rzBmp != null) {
            activity.srcBitmap = rzBmp;
            activity.imageInitAngle = ImageUtils.readExifRotation(srcPath);
            activity.handler.sendEmptyMessage(0);
        }
        activity.progress.hideProgress();
        activity.loading = false;
    }
}
