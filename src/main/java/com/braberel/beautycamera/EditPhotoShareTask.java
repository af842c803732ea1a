/*
 * Exports the edited photo and, if that yields a path, opens SaveAndShareActivity with it under
 * "key_photo_path" and request code 2. Whatever the export result, it then records
 * PhotoSaveConfig's current path as lastPhotoPath when a config instance exists.
 */
package com.braberel.beautycamera;

import android.content.Intent;

import com.braberel.sh2.beautycamera.media.PhotoSaveConfig;

class EditPhotoShareTask implements Runnable {

    final EditPhotoActivity activity;

    EditPhotoShareTask(EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String outPath = activity.exportEditedPhoto();
        if (outPath != null) {
            Intent intent = new Intent(activity, SaveAndShareActivity.class);
            intent.putExtra("key_photo_path", outPath);
            activity.startActivityForResult(intent, 2);
        }
        if (PhotoSaveConfig.instance != null) {
            activity.lastPhotoPath = PhotoSaveConfig.instance.getCurrentPath();
        }
    }

}
