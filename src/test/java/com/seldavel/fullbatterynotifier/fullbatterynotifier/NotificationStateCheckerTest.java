/*
 * Checks which NotificationMode NotificationStateChecker returns for the stored preferences, the
 * ringer mode, the do-not-disturb interruption filter and FbnService.isRunning. With nothing set
 * the result is NOTFICATION_PLUS_ALARM; a vibrating or silent ringer lowers it to NOTFICATION, and
 * each suppressing state gives NO_NOTFICATION. Robolectric starts each test with fresh preferences
 * and system services, while the static isRunning flag needs resetting by hand.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * Which notification, if any, the battery check may start.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationStateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        // The static flag is not reset by Robolectric between tests, and a true value alone
        // suppresses the notification.
        FbnService.isRunning = false;
    }

    private String key(int id) {
        return app.getString(id);
    }

    private NotificationMode mode() {
        return new NotificationStateChecker(app).getNotificationMode();
    }

    private void ringer(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    private void interruptionFilter(int filter) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(filter);
    }

    private static String currentHour() {
        // Hours are stored as strings from "0" to "23", so at 14:30 this gives "14".
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void alarmWithNothingInTheWayAndNotificationAloneWhenTheRingerIsSilentOrVibrating() {
        assertEquals(NotificationMode.NOTFICATION_PLUS_ALARM, mode());
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(NotificationMode.NOTFICATION, mode());
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals(NotificationMode.NOTFICATION, mode());
    }

    /**
     * Commits the given state, expects suppression, then clears every preference so the next case
     * starts from the defaults; an empty editor tests a state held outside the preferences.
     */
    private void assertSuppressed(SharedPreferences.Editor state) {
        state.commit();
        assertEquals(NotificationMode.NO_NOTFICATION, mode());
        prefs.edit().clear().commit();
    }

    @Test
    public void eachSuppressingStateWinsOverTheSilentRinger() {
        // A silent ringer alone gives NOTFICATION, so each case below shows its state ranks above
        // the ringer.
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertSuppressed(prefs.edit().putString(key(R.string.prefKey_notification_dismissed), "true"));
        assertSuppressed(prefs.edit().putBoolean(key(R.string.prefKey_alarm_on), false));
        // A snooze deadline one second in the future.
        assertSuppressed(prefs.edit().putString(key(R.string.prefKey_notification_snoozed), String.valueOf(ShadowSystem.currentTimeMillis() + 1000)));
        assertSuppressed(prefs.edit().putStringSet(key(R.string.prefKey_silence_hours), Collections.singleton(currentHour())));
        // The running service suppresses a second start even with all preferences at their
        // defaults.
        FbnService.isRunning = true;
        assertSuppressed(prefs.edit());
        FbnService.isRunning = false;
        // Preferences were just cleared, so the do-not-disturb setting is at its default when the
        // priority filter suppresses.
        interruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        assertSuppressed(prefs.edit());
    }

    @Test
    public void aPastSnoozeAndOtherSilenceHoursDoNotSuppress() {
        Set<String> otherHours = new HashSet<>();
        for (int hour = 0; hour < 24; hour++) otherHours.add(String.valueOf(hour));
        otherHours.remove(currentHour());
        // A deadline 1 ms in the past, silence hours covering the other 23 hours, and an explicit
        // "false" dismissal must all let the alarm through.
        prefs.edit().putString(key(R.string.prefKey_notification_snoozed), String.valueOf(ShadowSystem.currentTimeMillis() - 1))
                .putStringSet(key(R.string.prefKey_silence_hours), otherHours)
                .putString(key(R.string.prefKey_notification_dismissed), "false").commit();

        assertEquals(NotificationMode.NOTFICATION_PLUS_ALARM, mode());
    }

    @Test
    public void doNotDisturbSilencesInAlarmsPriorityOrTotalSilenceModeOnlyWithItsSettingOn() {
        interruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
        assertEquals(NotificationMode.NO_NOTFICATION, mode());
        interruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        assertEquals(NotificationMode.NO_NOTFICATION, mode());

        interruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // With the setting off, the priority filter no longer suppresses and the full alarm is
        // back.
        prefs.edit().putBoolean(key(R.string.prefKey_silence_on_do_not_disturb_mode), false).commit();
        assertEquals(NotificationMode.NOTFICATION_PLUS_ALARM, mode());
    }
}
