/*
 * Dialog button handler that does nothing on click, leaving the dialog to close by its default
 * behavior.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.content.DialogInterface;

class SilentClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    SilentClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
