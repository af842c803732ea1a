/*
 * Positive-button handler for SingleChoiceDialog. It passes selectedIndex to the listener only
 * when it differs from initialIndex, so confirming an unchanged choice, or having a null listener,
 * does nothing.
 */
package com.braberel.beautycamera.view;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final SingleChoiceDialog dialog;

    ConfirmClickListener(SingleChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.dialog.selectedIndex != this.dialog.initialIndex &&
                this.dialog.listener != null) {
            this.dialog.listener.onSelected(this.dialog.selectedIndex);
        }
    }
}
