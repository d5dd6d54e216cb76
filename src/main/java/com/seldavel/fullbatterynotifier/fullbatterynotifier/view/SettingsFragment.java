/*
 * Shows the app's settings screen from an XML preference resource and keeps each preference's
 * summary text in step with its stored value. While the fragment is resumed it listens for
 * shared-preference changes. Each change first refreshes every summary and then runs the reaction
 * for that key in showPreferenceDialog, which may show a note dialog, stop the background service
 * or relaunch the main activity. Summaries read stored strings or booleans through Preferences,
 * falling back to resource defaults, and durations are parsed as longs for DurationFormatter. The
 * ringtone and reset preferences get their click listeners when the screen is created.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.DurationFormatter;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.Preferences;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.R;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.RingtonePlayer;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Handles one changed key. Each dialog branch sets builder, label and listener and then falls
     * through to the shared show call at the end. Branches with nothing to show return early, and
     * any key not listed is ignored.
     */
    private void showPreferenceDialog(String preferenceKey) {

        AlertDialog.Builder builder;
        Resources resources = Objects.requireNonNull(getContext()).getResources();
        String buttonOkayLabel;
        DialogInterface.OnClickListener clickListener;

        if (preferenceKey.equals(resources.getString(R.string.prefKey_alarm_battery_percentage))) {

            // The threshold is stored as a string fraction of one, so "1.00" means a full battery.
            // Any other value, for example "0.95", returns without a dialog.
            float batteryPercentage = Float.valueOf(new Preferences<String>(getContext()).get(resources.getString(R.string.prefKey_alarm_battery_percentage), resources.getString(R.string
                    .prefDefaultValue_alarm_battery_percentage)));

            if (batteryPercentage != 1.00f) {
                return;
            }

            builder = new AlertDialog.Builder(getActivity())
                    .setTitle(resources.getString(R.string.warning))
                    .setMessage(resources.getString(R.string.alarm_battery_hundred_alert))
                    .setCancelable(false);

            buttonOkayLabel = resources.getString(R.string.got_it);
            clickListener = new PassiveClickListener(this);

        } else if (preferenceKey.equals(resources.getString(R.string.prefKey_alarm_duration))) {

            // Both stored durations are parsed as longs and formatted, so the note names the new
            // alarm length next to the auto-snooze delay that still applies.
            String alarmDuration = new Preferences<String>(getContext()).get(resources.getString(R.string.prefKey_alarm_duration), resources.getString(R.string.prefDefaultValue_alarm_duration));
            String alarmAutoSnoozeAfter = new Preferences<String>(getContext()).get(resources.getString(R.string.prefKey_alarm_auto_snooze_after), resources.getString(R.string
                    .prefDefaultValue_alarm_auto_snooze_after));

            builder = new AlertDialog.Builder(getActivity())
                    .setTitle(resources.getString(R.string.to_consider))
                    .setMessage(resources.getString(R.string.the_alarm_duration_change_note_1) + " " + DurationFormatter.formatDuration(Long.valueOf(alarmDuration)) + " " +
                            resources.getString(R.string.the_alarm_duration_change_note_2) + " " + DurationFormatter.formatDuration(Long.valueOf(alarmAutoSnoozeAfter)))
                    .setCancelable(false);

            buttonOkayLabel = resources.getString(R.string.got_it);
            clickListener = new IdleClickListener(this);

        } else if (preferenceKey.equals(resources.getString(R.string.prefKey_alarm_on))) {

            // Turning the alarm off stops FbnService at once. Turning it on starts nothing here,
            // and the branch always returns because there is no dialog.
            boolean isOn = new Preferences<Boolean>(getContext()).get(resources.getString(R.string.prefKey_alarm_on), Boolean.valueOf(resources.getString(R.string.prefDefaultValue_alarm_on)));

            if (!isOn) {
                getContext().stopService(new Intent(getContext(), FbnService.class));
            }
            return;

        } else if (preferenceKey.equals(resources.getString(R.string.prefKey_alarm_auto_snooze_after))) {

            String alarmAutoSnoozeAfter = new Preferences<String>(getContext()).get(resources.getString(R.string.prefKey_alarm_auto_snooze_after), resources.getString(R.string
                    .prefDefaultValue_alarm_auto_snooze_after));

            builder = new AlertDialog.Builder(getActivity())
                    .setTitle(resources.getString(R.string.to_consider))
                    .setMessage(resources.getString(R.string.auto_snooze_note_1) + " " + DurationFormatter.formatDuration(Long.valueOf(alarmAutoSnoozeAfter)) + " ")
                    .setCancelable(false);

            buttonOkayLabel = resources.getString(R.string.got_it);
            clickListener = new QuietClickListener(this);

        } else if (preferenceKey.equals(resources.getString(R.string.prefKey_notification_snooze))) {

            String notificationSnooze = new Preferences<String>(getContext()).get(resources.getString(R.string.prefKey_notification_snooze), resources.getString(R.string.prefDefaultValue_notification_snooze));

            builder = new AlertDialog.Builder(getActivity())
                    .setTitle(resources.getString(R.string.to_consider))
                    .setMessage(resources.getString(R.string.snooze_duration_note_1) + " " + DurationFormatter.formatDuration(Long.valueOf(notificationSnooze)) + " ")
                    .setCancelable(false);

            buttonOkayLabel = resources.getString(R.string.got_it);
            clickListener = new SilentClickListener(this);
        } else if (preferenceKey.equals(resources.getString(R.string.prefKey_light_is_on))) {

            // Changing the light setting relaunches MainActivity and finishes the current
            // activity, so the screen is rebuilt from scratch instead of showing a dialog.
            Intent mainIntent = new Intent(getContext(), MainActivity.class);

            getContext().startActivity(mainIntent);
            Objects.requireNonNull(getActivity()).finish();

            return;
        } else {
            return;
        }

        // Only branches that assigned builder, label and listener reach this point. Because each
        // dialog is not cancelable, this single button is the way to close it.
        builder.setPositiveButton(buttonOkayLabel, clickListener).show();
    }

    /**
     * Each helper catches its own exceptions, so one unparsable value or missing preference leaves
     * only that summary unchanged and the rest still update.
     */
    private void updateAllSummaries() {
        updateAutoSnoozeSummary();
        updateAlarmDurationSummary();
        updateSnoozeSummary();
        updateRingtoneSummary();
        updateBatteryPercentageSummary();
        updateAlarmOnSummary();
        updateDndSummary();
        updateLightSummary();
    }

    private void updateAlarmDurationSummary() {
        try {
            Resources resources = Objects.requireNonNull(getContext()).getResources();
            String alarmDuration = new Preferences<String>(getContext()).get(resources.getString(R.string.prefKey_alarm_duration), resources.getString(R.string.prefDefaultValue_alarm_duration));
            // For example, a stored "60000" is parsed to 60000 and passed to DurationFormatter.
            // Text that is not a long throws, and the old summary stays.
            findPreference(resources.getString(R.string.prefKey_alarm_duration)).setSummary(DurationFormatter.formatDuration(Long.valueOf(alarmDuration)));
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateBatteryPercentageSummary() {

        try {
            Resources res = Objects.requireNonNull(getContext()).getResources();
            String percentageStringValue = new Preferences<String>(getContext()).get(res.getString(R.string.prefKey_alarm_battery_percentage), res.getString(R.string.prefDefaultValue_alarm_battery_percentage));
            float percentageValue = Float.valueOf(percentageStringValue);
            // The stored fraction is scaled to a whole percentage. For example, 0.85 becomes 85.0
            // and prints with no decimals as "85", followed by the second argument as literal
            // text.
            findPreference(res.getString(R.string.prefKey_alarm_battery_percentage)).setSummary(String.format("%.0f%s", 100.00f * percentageValue, "%%"));
        } catch (Exception ignored) {
        }
    }

    private void updateAlarmOnSummary() {

        try {
            Resources res = Objects.requireNonNull(getContext()).getResources();

            // The stored flag, or the resource default when it is unset, picks between the on and
            // off labels.
            findPreference(res.getString(R.string.prefKey_alarm_on)).setSummary(new Preferences<Boolean>(getContext()).get(res.getString(R.string.prefKey_alarm_on), Boolean.valueOf(res.getString(R.string.prefDefaultValue_alarm_on))) ?
                    res.getString(R.string.alarm_is_on) : res.getString(R.string.alarm_is_off));

        } catch (Exception ignored) {
        }
    }

    private void updateRingtoneSummary() {
        try {
            // Shows the title of the sound RingtonePlayer reports as current. If RingtoneManager
            // cannot build a ringtone for that URI, the exception is swallowed and the summary is
            // left as it was.
            findPreference(Objects.requireNonNull(getContext()).getResources().getString(R.string.perfKey_alarm_ringtone)).setSummary(RingtoneManager.getRingtone(getContext(), RingtonePlayer.getAlarmUri(getContext())).getTitle(getContext()));
        } catch (Exception ignored) {
        }
    }

    private void updateAutoSnoozeSummary() {
        try {
            Resources res = Objects.requireNonNull(getContext()).getResources();
            String alarmAutoSnoozeAfter = new Preferences<String>(getContext()).get(res.getString(R.string.prefKey_alarm_auto_snooze_after), res.getString(R.string
                    .prefDefaultValue_alarm_auto_snooze_after));
            findPreference(res.getString(R.string.prefKey_alarm_auto_snooze_after)).setSummary(DurationFormatter.formatDuration(Long.valueOf(alarmAutoSnoozeAfter)));
        } catch (Exception ignored) {
        }
    }

    private void updateLightSummary() {
        try {
            Resources res = Objects.requireNonNull(getContext()).getResources();
            // The light summary falls back to the prefDefaultValue_lights_on resource when no
            // value is stored.
            findPreference(res.getString(R.string.prefKey_light_is_on)).setSummary(new Preferences<Boolean>(getContext()).get(res.getString(R.string.prefKey_light_is_on), Boolean.valueOf(res.getString(R.string.prefDefaultValue_lights_on))) ? res
                    .getString(R.string.lights_are_on) : res.getString(R.string.lights_are_off));
        } catch (Exception ignored) {
        }
    }

    private void updateSnoozeSummary() {
        try {
            Resources res = Objects.requireNonNull(getContext()).getResources();
            String notificationSnooze = new Preferences<String>(getContext()).get(res.getString(R.string.prefKey_notification_snooze), res.getString(R.string.prefDefaultValue_notification_snooze));
            findPreference(res.getString(R.string.prefKey_notification_snooze)).setSummary(DurationFormatter.formatDuration(Long.valueOf(notificationSnooze)));
        } catch (Exception ignored) {
        }
    }

    private void updateDndSummary() {
        try {
            Resources res = Objects.requireNonNull(getContext()).getResources();
            // A true flag means alarms stay silent in Do Not Disturb mode, and the summary says
            // so; false says the user will be notified anyway.
            findPreference(res.getString(R.string.prefKey_silence_on_do_not_disturb_mode)).setSummary(new Preferences<Boolean>(getContext()).get(res.getString(R.string.prefKey_silence_on_do_not_disturb_mode), Boolean
                    .valueOf(res.getString(R.string.prefDefaultValue_silence_on_do_not_disturb_mode))) ?
                    res.getString(R.string.will_not_notify_you_on_do_not_disturb_mode) : res.getString(R.string.will_notify_you_even_on_do_not_disturb_mode));
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the system picker limited to alarm sounds, with the current sound preselected, the
     * default entry shown and the silent entry hidden. The picked sound is returned to this
     * fragment with request code 999.
     */
    final void openRingtonePicker() {
        Intent ringtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtonePlayer.getAlarmUri(getContext()));

        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);

        startActivityForResult(ringtonePickerIntent, 999);
    }

    /**
     * Unregisters the listener that onResume registers. Keep the two balanced so changes are not
     * delivered to this fragment after onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Registers this fragment for preference changes; onPause undoes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The title is set before app_setting is inflated. The findPreference calls below need the
        // inflated hierarchy to exist.
        getActivity().setTitle(Objects.requireNonNull(getActivity()).getResources().getString(R.string.navigation_title_setting));
        setPreferencesFromResource(R.xml.app_setting, rootKey);

        Preference ringtonePreference = findPreference(getString(R.string.perfKey_alarm_ringtone));
        Preference resetDefaultPreference = findPreference(getString(R.string.perfKey_reset_to_default));

        // Ringtone and reset are actions rather than stored values, so they use click listeners
        // instead of the change callback.
        ringtonePreference.setOnPreferenceClickListener(new FragmentPreferenceClickListener(this));
        resetDefaultPreference.setOnPreferenceClickListener(new ResetPreferenceListener(this));

        // The change listener only fires on later edits, so the summaries are filled once here for
        // the values already stored.
        updateAllSummaries();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Summaries are refreshed before the key reaction, so they show the new value even when
        // that branch returns early or finishes the activity.
        updateAllSummaries();
        showPreferenceDialog(key);
    }
}
