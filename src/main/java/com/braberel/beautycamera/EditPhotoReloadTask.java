package com.braberel.beautycamera;

import android.graphics.Bitmap;

import com.braberel.sh2.beautycamera.media.ImageUtils;

class EditPhotoReloadTask implements Runnable {

    final EditPhotoActivity activity;

    EditPhotoReloadTask(EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ((activity.photoPath == null) || (activity.photoPath.equals(""))) {
            return;
        }
        // loading guards against two loads running at once. A second call simply returns without
        // waiting.
        if (activity.loading) {
            return;
        }
        activity.loading = true;
        activity.progress.showProgress();
        // The old bitmap is recycled before decoding. If decoding fails, srcBitmap keeps whatever
        // recycleBitmap() left.
        activity.recycleBitmap();
        Bitmap rzBmp = ImageUtils.decodeBitmap(activity.photoPath);
        if (rzBmp != null) {
            activity.srcBitmap = rzBmp;
            activity.imageInitAngle = ImageUtils.readExifRotation(activity.photoPath);
            activity.handler.sendEmptyMessage(0);
        }
        // Reached on both success and failure, so the progress view and the loading flag are
        // always reset once the load starts.
        activity.progress.hideProgress();
        activity.loading = false;
    }
}
