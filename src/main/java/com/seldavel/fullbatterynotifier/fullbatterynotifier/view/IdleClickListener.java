/*
 * Dialog button handler with an empty onClick, so a press only lets the dialog close as usual.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.content.DialogInterface;

class IdleClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    IdleClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
