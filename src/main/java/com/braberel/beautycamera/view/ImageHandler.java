package com.braberel.beautycamera.view;

import android.os.Handler;
import android.os.Message;

/**
 * Runs CropImageView's image change on the UI thread: a new image needs a new layout (its matrix
 * and crop area are rebuilt in onMeasure) and a redraw.
 */
class ImageHandler extends Handler {

    final CropImageView view;

    ImageHandler(CropImageView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.what is not read: every message relays out and redraws.
        view.requestLayout();
        view.invalidate();
    }
}
