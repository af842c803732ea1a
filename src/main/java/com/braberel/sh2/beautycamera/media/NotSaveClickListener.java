/*
 * Forwards a click on the prompt's don't-save button to the listener's onNotSave.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.DialogInterface;

class NotSaveClickListener implements DialogInterface.OnClickListener {
    final DialogHandler handler;
    private final ActivityActionListener listener;
    NotSaveClickListener(DialogHandler handler, ActivityActionListener listener){
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The listener is called without a null check, so showSaveDialog needs a non-null
        // listener.
        listener.onNotSave();
    }
}
