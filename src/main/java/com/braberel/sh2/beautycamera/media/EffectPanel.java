/*
 * Lets callers show or hide a progress spinner and a save prompt from any thread by posting
 * messages to a DialogHandler, which does the UI work and writes the current dialog back into the
 * package-visible fields here. The context, optional view, dialog and cancel callback are shared
 * with that handler and its listeners. Once release has run, show and hide calls are ignored
 * because the handler is gone.
 */
package com.braberel.sh2.beautycamera.media;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class EffectPanel {
    Context context = null;
    View view = null;
    Dialog dialog = null;
    private Handler handler = null;
    ActionListener callback = null;

    public EffectPanel(final Context context){
        this.context = context;
        handler = new DialogHandler(this);
    }

    /**
     * The view supplies the context and is redrawn when the spinner is hidden.
     */
    public EffectPanel(final View view){
        this.view = view;
        this.context = view.getContext();
        handler = new DialogHandler(this);
    }

    /**
     * Removes queued messages so a pending request cannot run against the nulled context, then
     * drops the handler and callback.
     */
    public void release(){
        this.context = null;
        this.dismissDialog();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        this.callback = null;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void showProgress(){
        if (handler != null){
            handler.sendEmptyMessage(0);
        }
    }

    public void hideProgress(){
        if (handler != null){
            handler.sendEmptyMessage(1);
        }
    }

    public void showSaveDialog(ActivityActionListener listener){
        if (handler != null){
            handler.sendMessage(handler.obtainMessage(3, listener));
        }
    }

    /**
     * Dismiss errors are printed, and the field is cleared either way.
     */
    final void dismissDialog(){
        if(dialog != null){
            try {
                dialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
