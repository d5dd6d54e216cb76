/*
 * Preference click handler that hands the click to the owning SettingsFragment's
 * openRingtonePicker and returns true so the click counts as handled.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.support.v7.preference.Preference;

class FragmentPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    FragmentPreferenceClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openRingtonePicker();
        return true;
    }
}
