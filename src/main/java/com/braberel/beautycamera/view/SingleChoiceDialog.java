/*
 * Wraps an AlertDialog that has a single-choice list and one confirm button. Tapping a row only
 * updates selectedIndex; the confirm button then reports that index to the listener, but only if
 * it differs from initialIndex.
 */
package com.braberel.beautycamera.view;

import android.app.AlertDialog;
import android.content.Context;

import com.braberel.beautycamera.R;

public class SingleChoiceDialog {

    private AlertDialog dialog;
    int selectedIndex;
    /**
     * Fixed at construction; a confirmed choice equal to it is not reported.
     */
    int initialIndex;
    OnChoiceSelectedListener listener;

    public SingleChoiceDialog(Context context, int titleId, int arrayId, int defaultSelectedIndex,
                              OnChoiceSelectedListener listener) {
        this.listener = listener;
        this.initialIndex = defaultSelectedIndex;
        this.selectedIndex = defaultSelectedIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setSingleChoiceItems(arrayId, defaultSelectedIndex, new ChoiceClickListener(this));
        builder.setPositiveButton(R.string.ensure, new ConfirmClickListener(this));
        dialog = builder.create();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
