/*
 * Handler for the No button of the reset dialog. It does nothing, so the dialog just closes and
 * every setting stays as it was.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.content.DialogInterface;

class CancelResetListener implements DialogInterface.OnClickListener {
    final ResetPreferenceListener owner;

    CancelResetListener(ResetPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing

    }
}
