/*
 * Click handler for the save prompt's cancel button; clicking runs no code of its own.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DialogHandler handler;

    CancelClickListener(DialogHandler handler){
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

    }
}
