/*
 * Reports a cancelled spinner dialog to the owning EffectPanel's callback, if one is set.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.DialogInterface;

class DialogCancelListener implements  DialogInterface.OnCancelListener{
    final DialogHandler handler;
    DialogCancelListener(DialogHandler handler){
        this.handler = handler;
    }
    
    @Override
    public void onCancel(DialogInterface dia) {
        // The callback is read at cancel time, so one set after showing still receives it.
        if(handler.owner.callback != null){
            handler.owner.callback.onCancelled();
        }
    }
}
