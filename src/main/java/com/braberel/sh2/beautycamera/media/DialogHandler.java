/*
 * Runs EffectPanel's dialog and toast requests on the thread whose Looper was current when the
 * handler was built, chosen by message.what. It creates and shows a spinner dialog (0), dismisses
 * it and redraws the owner's view (1), shows a long toast of the String in message.obj (2), or
 * builds a save prompt whose buttons report to the ActivityActionListener in message.obj (3). The
 * spinner is kept in the owner's dialog field so a later message can dismiss it.
 */
package com.braberel.sh2.beautycamera.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.braberel.beautycamera.R;

class DialogHandler extends Handler{
    final EffectPanel owner;
    DialogHandler(EffectPanel owner){
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message message){
        super.handleMessage(message);
        switch(message.what){
            case 0:{
                // Any earlier spinner is dismissed first, so owner.dialog tracks only one.
                owner.dismissDialog();
                try{
                    owner.dialog = new Dialog(owner.context, R.style.transparentdialog);
                    owner.dialog.setContentView(R.layout.spin_progress_bar_layout);
                    // Outside touches are ignored, so cancelling, for example with the back key,
                    // reaches the owner's callback through DialogCancelListener.
                    owner.dialog.setOnCancelListener(new DialogCancelListener(this));
                    owner.dialog.setCanceledOnTouchOutside(false);
                    owner.dialog.show();
                }catch(Exception e){ e.printStackTrace();}
                break;
            }
            case 1:{
                owner.dismissDialog();
                if(owner.view != null) owner.view.invalidate();
                break;
            }
            case 2:{
                String text = (String)message.obj;
                Toast.makeText(owner.context, text, Toast.LENGTH_LONG).show();
                break;
            }
            case 3:{
                // message.obj must be an ActivityActionListener, or the cast throws.
                ActivityActionListener listener = (ActivityActionListener)message.obj;
                AlertDialog.Builder  builder = new AlertDialog.Builder(owner.context);
                Resources resources = owner.context.getResources();
                builder.setMessage(resources.getString(R.string.savephotoornot));
                builder.setPositiveButton(resources.getString(R.string.save),new SaveClickListener(this, listener));

                builder.setNeutralButton(resources.getString(R.string.notsave),new NotSaveClickListener(this, listener));
                builder.setNegativeButton(resources.getString(R.string.cancel), new CancelClickListener(this));
                builder.create().show();
                break;
            }
        }
    }
}
