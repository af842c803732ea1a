/*
 * Saves the filtered photo and finishes the activity; only a non-null path is returned, as
 * RESULT_OK with the path under "key_photo_path", otherwise the activity finishes with no result
 * set here.
 */
package com.braberel.beautycamera;

import android.app.Activity;
import android.content.Intent;

class FilterPhotoFinishTask implements Runnable {

    final FilterPhotoActivity activity;

    FilterPhotoFinishTask(FilterPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String photoPath = activity.saveEditedPhoto();
        if (photoPath != null) {
            Intent intent = new Intent();
            intent.putExtra("key_photo_path", photoPath);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
