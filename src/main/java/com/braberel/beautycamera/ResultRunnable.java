package com.braberel.beautycamera;

import android.app.Activity;
import android.content.Intent;

/**
 * Save task of BeautyPhotoActivity: saves the beautified photo and returns its path to the editor.
 */
class ResultRunnable implements Runnable {

    final BeautyPhotoActivity activity;

    ResultRunnable(BeautyPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The activity finishes either way; RESULT_OK with key_photo_path only when a path came back.
        String photoPath = activity.saveEditedPhoto();
        if (photoPath != null) {
            Intent intent = new Intent();
            intent.putExtra("key_photo_path", photoPath);
            // setResult has to precede finish; with no path the caller gets the default
            // RESULT_CANCELED.
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }
}
