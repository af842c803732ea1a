/*
 * Finishes a capture from a single preview frame: it turns the NV21 data into a rotated bitmap,
 * saves it as a JPEG at the storage helper's effect cache path, and opens the photo editor on the
 * saved file. The session listener set by takePicture gets onSaved just before the editor starts,
 * or onError when saving fails.
 */
package com.braberel.sh2.beautycamera.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.braberel.beautycamera.EditPhotoActivity;
import com.braberel.sh2.beautycamera.media.ImageUtils;

class PreviewFrameCallback implements Camera.PreviewCallback {

    final CameraManager manager;

    PreviewFrameCallback(final CameraManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        manager.photoStorage = com.braberel.sh2.beautycamera.media.CameraManager.getInstance(manager.activity);
        String fileName = manager.photoStorage.getEffectCachePath();

        // Width and height come from the camera's current preview size, which convertToBitmap
        // needs in order to read the NV21 buffer.
        Camera.Size previewSize = manager.getCamera().getParameters().getPreviewSize();
        Matrix matrix = new Matrix();

        Bitmap bitmap;
        // Front frames rotate by minus displayRotation and back frames by plus; with
        // displayRotation 90, a 1280x720 back frame turns clockwise and becomes 720x1280.
        if (manager.isFrontCamera()) {
            matrix.postRotate(-manager.displayRotation);
            bitmap = Bitmap.createBitmap(manager.convertToBitmap(data, previewSize.width, previewSize.height), 0, 0, previewSize.width, previewSize.height, matrix,
                    true);
        } else {
            matrix.postRotate(manager.displayRotation);
            bitmap = Bitmap.createBitmap(manager.convertToBitmap(data, previewSize.width, previewSize.height), 0, 0, previewSize.width, previewSize.height, matrix,
                    true);
        }

        String fileDst = null;
        try {
            fileDst = ImageUtils.saveBitmap(manager.activity, bitmap, fileName);
            manager.photoStorage.clearEffectCacheExcept(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            fileDst = null;
        }
        // saveBitmap reports failure by returning null rather than throwing, so this check, not
        // only the catch, decides between success and error.
        if (null != fileDst) {
            Intent intent = new Intent(manager.activity, EditPhotoActivity.class);

            intent.putExtra("key_photo_path", fileDst);
            intent.putExtra("key_photo_where_from", "photo_from_effect_camera");
            if (null != manager.getSession().listener) {
                manager.getSession().listener.onSaved(null);
            }
            // The editor is started from the stored activity with request code 2, and the path and
            // source travel as extras.
            manager.activity.startActivityForResult(intent, 2);
        } else if (null != manager.getSession().listener) {
            manager.getSession().listener.onError();
        }
    }

}
