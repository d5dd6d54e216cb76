/*
 * Handler for the Yes button of the reset dialog. It clears the stored preferences and stops
 * FbnService, then opens a new MainActivity and finishes the current activity so the app comes
 * back with default settings.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.VersionChecker;

import java.util.Objects;

class ConfirmResetListener implements DialogInterface.OnClickListener {
    final ResetPreferenceListener owner;

    ConfirmResetListener(ResetPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VersionChecker.resetPreferences(owner.fragment.getContext());
        owner.fragment.getContext().stopService(new Intent(owner.fragment.getContext(), FbnService.class));
        owner.fragment.getContext().startActivity(new Intent(owner.fragment.getContext(), MainActivity.class));
        // requireNonNull throws a NullPointerException if the fragment is no longer attached to an
        // activity.
        Objects.requireNonNull(owner.fragment.getActivity()).finish();
    }
}
