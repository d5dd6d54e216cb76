/*
 * Dialog button handler that ignores the press; the dialog simply closes and no setting is
 * changed.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.content.DialogInterface;

class PassiveClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    PassiveClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
