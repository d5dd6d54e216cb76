/*
 * Exercises MainActivity as a user meets it from the launcher: the first-run onboarding, the
 * scheduled battery check, the settings fragment's summaries and notes, the theme switch, the
 * ringtone picker, reset, the warning dialog, the rating dialog and the back button. Tests change
 * settings by calling the preferences in the SettingsFragment found in fragmentContainer, and read
 * dialogs through Robolectric's shadows after idling the main looper, since dialogs are shown from
 * posted work. Most tests first store the on-boarded flag and the current version so MainActivity
 * shows the settings screen instead of starting onboarding.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;
import android.widget.EditText;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.R;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.RingtonePlayer;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.receivers.AlarmReceiver;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.view.onBoarding.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the user sees and does from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Passed as the disabled change in the Compatibility overrides set by the reset test.
     */
    private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    private String key(int id) {
        return app.getString(id);
    }

    /**
     * Storing "5.0" as the version matters: with no version stored, VersionChecker wipes every
     * preference, the on-boarded flag included.
     */
    private void onBoarded() {
        prefs.edit().putString("Version", "5.0").putBoolean(key(R.string.prefKey_user_on_boarded), true).commit();
    }

    private MainActivity launch() {
        // Uses the launcher intent, as the phone would on a tap of the app icon.
        return launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() runs create, start and resume; the idle then runs work they posted, such as
        // showing dialogs.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Preference preference(MainActivity activity, int key) {
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Settings are found by their key strings in the fragment shown in fragmentContainer.
        return settings.findPreference(activity.getString(key));
    }

    private static String summary(MainActivity activity, int key) {
        return preference(activity, key).getSummary().toString();
    }

    private static String latestMessage() {
        // Idles first so a dialog posted during launch is shown; returns null when no alert dialog
        // was created in this test.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstRunOpensOnBoardingWhichLeadsBackToMainActivityThatSchedulesTheBatteryCheck() {
        MainActivity first = launch();
        // With no on-boarded flag, MainActivity starts onboarding and schedules no battery check.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.peekNextScheduledAlarm());

        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class, next);
        onBoarding.findViewById(R.id.onBoardingDone).performClick();

        assertTrue(prefs.getBoolean(key(R.string.prefKey_user_on_boarded), false));
        assertTrue(onBoarding.isFinishing());
        // Taken before the second launch, so the alarm must fall between 10 s after this and 10 s
        // after the launch ends.
        long start = SystemClock.elapsedRealtime();
        MainActivity main = launch(MainActivity.class, shadowOf(onBoarding).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // An elapsed-realtime wakeup alarm targeting AlarmReceiver.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= start + 10000 && alarm.triggerAtTime <= SystemClock.elapsedRealtime() + 10000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsScreenShowsEverySettingWithItsSummaryAndNoWarning() {
        // Host stand-in: the phone's default alarm tone, as the media player knows it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtonePlayer.getAlarmUri(app)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        onBoarded();
        MainActivity activity = launch();

        assertEquals(key(R.string.navigation_title_setting), activity.getTitle());
        assertEquals(key(R.string.alarm_is_on), summary(activity, R.string.prefKey_alarm_on));
        // The default target "1.00" shows as a percentage.
        assertEquals("100%", summary(activity, R.string.prefKey_alarm_battery_percentage));
        assertEquals("5 Seconds", summary(activity, R.string.prefKey_alarm_duration));
        // Duration summaries come from DurationFormatter, so minutes and hours keep its trailing
        // space.
        assertEquals("10 Minutes ", summary(activity, R.string.prefKey_alarm_auto_snooze_after));
        assertEquals("1 Hour ", summary(activity, R.string.prefKey_notification_snooze));
        assertEquals(key(R.string.will_not_notify_you_on_do_not_disturb_mode), summary(activity, R.string.prefKey_silence_on_do_not_disturb_mode));
        assertEquals(key(R.string.lights_are_on), summary(activity, R.string.prefKey_light_is_on));
        assertEquals("Default (None)", summary(activity, R.string.perfKey_alarm_ringtone));
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(key(R.string.navigation_title_setting), navigation.getMenu().getItem(0).getTitle());
        // With every setting at its default, no warning dialog appears.
        assertNull(latestMessage());
    }

    @Test
    public void changingTheBatteryTargetAndTheDurationsShowsTheirNotes() {
        onBoarded();
        MainActivity activity = launch();

        ((ListPreference) preference(activity, R.string.prefKey_alarm_battery_percentage)).setValue("0.85");
        assertEquals("85%", summary(activity, R.string.prefKey_alarm_battery_percentage));
        // Targets below 100% show no note.
        assertNull(latestMessage());
        ((ListPreference) preference(activity, R.string.prefKey_alarm_battery_percentage)).setValue("1.00");
        // Setting the target back to 100% shows the alert.
        assertEquals(key(R.string.alarm_battery_hundred_alert), latestMessage());
        ((ListPreference) preference(activity, R.string.prefKey_alarm_duration)).setValue("10000");
        // The note names the new ringing time and the current auto-snooze time, 10000 ms being 10
        // Seconds.
        assertEquals("The alarm will ring for 10 Seconds at a time, and snooze by itself after 10 Minutes ", latestMessage());
        ((ListPreference) preference(activity, R.string.prefKey_alarm_auto_snooze_after)).setValue("300000");
        // 300000 ms is 5 Minutes; the formatter's trailing space plus the note's own space give
        // two spaces.
        assertEquals("The alarm will snooze by itself after 5 Minutes  ", latestMessage());
        ((ListPreference) preference(activity, R.string.prefKey_notification_snooze)).setValue("600000");
        // 600000 ms is 10 Minutes.
        assertEquals("A snooze will last 10 Minutes  ", latestMessage());
    }

    @Test
    public void switchingTheAlarmOffStopsTheServiceAndSwitchingTheThemeRelaunchesInIt() {
        onBoarded();
        MainActivity activity = launch();

        ((TwoStatePreference) preference(activity, R.string.prefKey_alarm_on)).setChecked(false);
        // Turning the alarm off stops FbnService at once.
        assertEquals(FbnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ((TwoStatePreference) preference(activity, R.string.prefKey_light_is_on)).setChecked(false);
        // Turning the lights off finishes the activity and restarts it in the dark theme.
        assertTrue(activity.isFinishing());
        MainActivity dark = launch(MainActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(R.style.AppThemeDark, dark.getThemeResId());
        // The relaunched screen reads both changes back from the stored settings.
        assertEquals(key(R.string.lights_are_off), summary(dark, R.string.prefKey_light_is_on));
        assertEquals(key(R.string.alarm_is_off), summary(dark, R.string.prefKey_alarm_on));
    }

    @Test
    public void ringtonePickerStoresThePickedToneAndACancelledPickerChangesNothing() {
        onBoarded();
        MainActivity activity = launch();

        preference(activity, R.string.perfKey_alarm_ringtone).performClick();
        // The ringtone setting opens the system picker for alarm tones and waits for its result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker stores no ringtone path.
        assertFalse(prefs.contains(key(R.string.prefKey_alarm_ringtone_path)));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // After an OK result the stored URI is the one played as the alarm.
        assertEquals(tone, RingtonePlayer.getAlarmUri(activity));
    }

    @Test
    public void resetAsksFirstAndYesClearsTheSettingsStopsTheServiceAndStartsOver() {
        // Host stand-in: as on a phone, clear() calls no listener back in an app that targets SDK 28.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(CALLBACK_ON_CLEAR_CHANGE)));
        onBoarded();
        // Built with setup() and kept as a controller so the activity can be destroyed before the
        // relaunch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        preference(activity, R.string.perfKey_reset_to_default).performClick();
        assertEquals(key(R.string.are_you_sure_to_reset_all_settings), latestMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        // Answering no keeps the settings and stops no service.
        assertTrue(prefs.getBoolean(key(R.string.prefKey_user_on_boarded), false));
        assertNull(shadowOf(app).getNextStoppedService());

        preference(activity, R.string.perfKey_reset_to_default).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // Yes clears all settings, stops FbnService and finishes the activity.
        assertFalse(prefs.contains(key(R.string.prefKey_user_on_boarded)));
        assertEquals(FbnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        MainActivity again = launch(MainActivity.class, shadowOf(activity).getNextStartedActivity());
        // The relaunch finds no on-boarded flag and starts onboarding again.
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        Compatibility.clearOverrides();
    }

    @Test
    public void warningListsEveryReasonThatTheUserWillNotBeNotified() {
        onBoarded();
        // Sets every suppressing state at once: alarm off, the current hour silenced, a snooze an
        // hour ahead and a dismissal.
        prefs.edit().putBoolean(key(R.string.prefKey_alarm_on), false)
                .putStringSet(key(R.string.prefKey_silence_hours), Collections.singleton(String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))))
                .putString(key(R.string.prefKey_notification_snoozed), String.valueOf(ShadowSystem.currentTimeMillis() + 3600000))
                .putString(key(R.string.prefKey_notification_dismissed), "true").commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);

        launch();

        assertEquals(key(R.string.to_consider), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The reasons come in a fixed order unrelated to how they were stored; a vibrating ringer
        // is reported as silent mode, and the snooze line adds its time left.
        assertEquals("You wont be notified!!\nReason(s):\n- Alarm is off\n- Phone's do-not-disturb mode is on\n"
                + "- The current time is in the silence hours\n- Phone's silent mode is on\n- The alarm is snoozed\n"
                + "Snooze time left: 1 Hour \nTo cancel the snooze, unplug the charger.\n- The notification has been dismissed\n", latestMessage());
    }

    private Dialog fourthLaunchRatingDialog() {
        onBoarded();
        // The first three launches offer no rating dialog; the fourth does.
        for (int i = 0; i < 3; i++) {
            launch();
            assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        }
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
        ((RatingBar) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("Too loud");
        return dialog;
    }

    @Test
    public void fourthLaunchOffersTheRatingDialogAndALowRatingMailsItsMessage() {
        Dialog dialog = fourthLaunchRatingDialog();
        dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Submitting wraps an email to the admin address in a chooser, with the feedback as its
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{key(R.string.admin_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Too loud", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithNoEmailAppShowsAToast() {
        Dialog dialog = fourthLaunchRatingDialog();
        // Robolectric now resolves started intents, so with no email app the start fails and the
        // app shows a toast.
        shadowOf(app).checkActivities(true);
        dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();

        assertEquals(key(R.string.error_no_email_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeFromASupportedVersionKeepsTheSettings() {
        onBoarded();
        // An older stored version, "4.5", is upgraded without wiping the settings.
        prefs.edit().putString("Version", "4.5").commit();

        MainActivity activity = launch();

        assertEquals("5.0", prefs.getString("Version", ""));
        // The on-boarded flag survived, so no onboarding starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesToTheHomeScreen() {
        onBoarded();
        MainActivity activity = launch();

        activity.onBackPressed();

        // Back starts the home screen rather than only closing the activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
