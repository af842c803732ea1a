/*
 * Copies the tapped row index into the owning SingleChoiceDialog's selectedIndex; nothing is
 * reported until ConfirmClickListener reads it.
 */
package com.braberel.beautycamera.view;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {

    final SingleChoiceDialog dialog;

    ChoiceClickListener(SingleChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.selectedIndex = which;
    }
}
