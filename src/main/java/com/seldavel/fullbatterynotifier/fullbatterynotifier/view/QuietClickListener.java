/*
 * Empty dialog click handler: pressing its button does nothing beyond the dialog's usual
 * dismissal.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.content.DialogInterface;

class QuietClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    QuietClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing

    }
}
