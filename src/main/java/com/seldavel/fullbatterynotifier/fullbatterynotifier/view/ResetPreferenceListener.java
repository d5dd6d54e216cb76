/*
 * Preference click handler that asks for confirmation before wiping all settings. It shows a
 * non-cancelable dialog whose Yes button runs ConfirmResetListener and whose No button runs
 * CancelResetListener. Each is given this listener so it can reach the fragment.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.support.v7.preference.Preference;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.R;

import java.util.Objects;

class ResetPreferenceListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    ResetPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Throws a NullPointerException when the fragment is detached and has no context, before
        // any dialog is built.
        Resources resources = Objects.requireNonNull(fragment.getContext()).getResources();
        new AlertDialog.Builder(fragment.getActivity())
        .setTitle(resources.getString(R.string.warning))
        .setMessage(resources.getString(R.string.are_you_sure_to_reset_all_settings))
        .setCancelable(false)
        .setPositiveButton(resources.getString(R.string.yes), new ConfirmResetListener(this))
        .setNegativeButton(resources.getString(R.string.no), new CancelResetListener(this))
        .show();
        // True marks the click as handled; the reset itself happens only later, in
        // ConfirmResetListener.
        return true;
    }
}
