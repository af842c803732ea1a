/*
 * Forwards a click on the prompt's save button to the listener's onSave.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {
    final DialogHandler handler;
    private final ActivityActionListener listener;
    SaveClickListener(DialogHandler handler, ActivityActionListener listener){
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The listener is called without a null check, so showSaveDialog needs a non-null
        // listener.
        listener.onSave();
    }
}
