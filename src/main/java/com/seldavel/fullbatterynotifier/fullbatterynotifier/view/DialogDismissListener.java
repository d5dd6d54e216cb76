/*
 * Dialog button listener that keeps a MainActivity reference but does nothing on click, so
 * pressing the button only closes the dialog.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
