/*
 * Drives the battery check and the overcharging service under Robolectric: a sticky
 * ACTION_BATTERY_CHANGED broadcast sets the battery reading, the shadow AlarmManager fires the
 * scheduled check, and advancing the main looper's clock runs the service's timed work. Each test
 * begins on AC power at 100% with a target of "1.00", an audible ring volume and known media info
 * for the alarm tone. The tests write and read the dismissed and snoozed flags directly in the
 * default preferences, as strings: "true"/"false" for dismissed, a millisecond deadline or "0" for
 * snoozed. FbnService.isRunning and the RingtonePlayer singleton are static, so they are reset
 * after every test.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The battery check, the overcharging notification, snooze, dismiss and unplugging.
 */
@RunWith(RobolectricTestRunner.class)
public class FbnServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default store that the code under test reads, so flags committed here are what the
     * checks see.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void phoneOnItsCharger() {
        // Host stand-ins: the alarm tone as the media player knows it, and an audible ringer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtonePlayer.getAlarmUri(app)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The battery target as the settings screen stores it.
        prefs.edit().putString(key(R.string.prefKey_alarm_battery_percentage), "1.00").commit();
        // Level 100 on a scale of 100 is the fraction 1.00, equal to the stored target, so the
        // battery counts as full and charging.
        battery(BatteryManager.BATTERY_PLUGGED_AC, 100);
    }

    @After
    public void tearDown() {
        // A static flag outlives the service object; left true, a later test's checker would see a
        // running service and suppress every notification.
        FbnService.isRunning = false;
        // Drops the shared ringtone so tonePlaying() in the next test only sees a tone that test
        // started.
        RingtonePlayer.getInstance().release();
    }

    private String key(int id) {
        return app.getString(id);
    }

    /**
     * A plugged value of 0 means unplugged and sets the status to discharging; any other value
     * sets charging. The scale is fixed at 100 so the level reads as a percentage, and the
     * broadcast is sticky so code that reads the battery later still gets this reading.
     */
    private void battery(int plugged, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Delivers the broadcast to receivers already registered, such as a running service that
        // should stop.
        shadowOf(getMainLooper()).idle();
    }

    private void idle(long seconds) {
        // Moves Robolectric's clock forward and runs each main-thread task that falls due in that
        // span.
        shadowOf(getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the scheduled battery check as AlarmManager does; returns the service it started. */
    private Intent fireAlarm() {
        // Fires the earliest scheduled alarm; idling afterwards lets the receiver's work finish
        // before the started service is read.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        // Returns null when the receiver started no service, which the dismissed and not-full
        // cases rely on.
        return shadowOf(app).getNextStartedService();
    }

    private ServiceController<FbnService> startService() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for one start.
        return Robolectric.buildService(FbnService.class).create().startCommand(0, 1);
    }

    private static String text(Notification notification) {
        // The text is read from the big-text extra, where the service puts its countdown line.
        return notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    private static boolean tonePlaying() throws Exception {
        // The private static ringtone field is read by reflection; null means no tone has been
        // created yet.
        Field field = RingtonePlayer.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        Ringtone ringtone = (Ringtone) field.get(null);
        return ringtone != null && ringtone.isPlaying();
    }

    @Test
    public void alarmStartsTheServiceWhenTheBatteryIsFullAndChargingAndSchedulesTheNextCheck() {
        new AlarmScheduler(app).schedule();
        long due = alarms().peekNextScheduledAlarm().triggerAtTime;
        // Ten seconds later the clock has reached the due time, so the fired alarm is on schedule.
        idle(10);

        Intent started = fireAlarm();

        assertEquals(FbnService.class.getName(), started.getComponent().getClassName());
        // The next check is due 10000 ms after the previous due time, not after the moment the
        // alarm fired: for a due time D the next is D + 10000.
        assertEquals(due + 10000, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void alarmStartsNothingWhileDismissedAndResetsTheFlagsOnceNotFullAndCharging() {
        new AlarmScheduler(app).schedule();
        prefs.edit().putString(key(R.string.prefKey_notification_dismissed), "true").putString(key(R.string.prefKey_notification_snoozed), "99").commit();
        // Full and charging but dismissed: no service starts and the dismissed flag is left as it
        // was.
        assertNull(fireAlarm());
        assertEquals("true", prefs.getString(key(R.string.prefKey_notification_dismissed), null));

        // 99 of 100 is below the 1.00 target, so the battery is no longer full.
        battery(BatteryManager.BATTERY_PLUGGED_AC, 99);
        assertNull(fireAlarm());
        // Once not full, the check clears both flags to "false" and "0" and still schedules the
        // next check.
        assertEquals("false", prefs.getString(key(R.string.prefKey_notification_dismissed), null));
        assertEquals("0", prefs.getString(key(R.string.prefKey_notification_snoozed), null));
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void serviceNotifiesPlaysTheToneRefreshesTheTextAndSnoozesAfterTheAutoSnoozeTime() throws Exception {
        ServiceController<FbnService> controller = startService();
        FbnService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        assertEquals("Alarm", notification.getChannelId());
        assertEquals(key(R.string.overcharging_Warning), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Unplug the power source.\nAuto-snooze in: 10 Minutes 1 Second then snoozed for: 1 Hour ", text(notification));
        assertEquals(key(R.string.snooze), notification.actions[0].title);
        assertEquals(key(R.string.dismiss), notification.actions[1].title);
        // The tone starts on the main looper, so it only plays after this idle.
        shadowOf(getMainLooper()).idle();
        assertTrue(tonePlaying());
        // Five seconds is the default ringing time, after which the tone stops.
        idle(5);
        assertFalse(tonePlaying());

        // With 5 + 55 = 60 seconds gone, the refreshed text counts down exactly one minute less;
        // notification id 1 is the foreground notification.
        idle(55);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(text(shadowOf(manager).getNotification(1)).contains("Auto-snooze in: 9 Minutes 1 Second"));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // 60 + 540 = 600 seconds, the default ten-minute auto-snooze, so the service stops and
        // stores a snooze of one hour.
        idle(540);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(ShadowSystem.currentTimeMillis() + 3600000, Long.parseLong(prefs.getString(key(R.string.prefKey_notification_snoozed), "")));
    }

    @Test
    public void snoozeActionStoresTheDeadlineAndStopsTheService() throws Exception {
        ServiceController<FbnService> controller = startService();
        // Action 0 is Snooze; sending its PendingIntent and idling delivers it to the service.
        shadowOf(controller.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();

        assertEquals(ShadowSystem.currentTimeMillis() + 3600000, Long.parseLong(prefs.getString(key(R.string.prefKey_notification_snoozed), "")));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // With the deadline an hour ahead, the checker reports that no notification may start.
        assertEquals(NotificationMode.NO_NOTFICATION, new NotificationStateChecker(app).getNotificationMode());
    }

    @Test
    public void dismissActionStoresDismissedAndStopsTheService() throws Exception {
        ServiceController<FbnService> controller = startService();
        // Action 1 is Dismiss.
        shadowOf(controller.get()).getLastForegroundNotification().actions[1].actionIntent.send();
        shadowOf(getMainLooper()).idle();

        assertEquals("true", prefs.getString(key(R.string.prefKey_notification_dismissed), null));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void unpluggingResetsTheFlagsAndStopsTheService() {
        ServiceController<FbnService> controller = startService();
        // Flags are set after the service starts so that unplugging, not startup, must be what
        // clears them.
        prefs.edit().putString(key(R.string.prefKey_notification_dismissed), "true").putString(key(R.string.prefKey_notification_snoozed), "99").commit();

        // Plugged 0 with level 100: still full, but unplugged and discharging.
        battery(0, 100);
        controller.destroy();
        // Letting the ten-minute auto-snooze time pass shows that no leftover timer writes a
        // snooze deadline after unplugging.
        idle(600);

        assertEquals("false", prefs.getString(key(R.string.prefKey_notification_dismissed), null));
        assertEquals("0", prefs.getString(key(R.string.prefKey_notification_snoozed), null));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void serviceStopsWhenStillPluggedButNoLongerFull() {
        ServiceController<FbnService> controller = startService();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // Still charging on USB, but 95 of 100 is under the 1.00 target, which alone stops the
        // service.
        battery(BatteryManager.BATTERY_PLUGGED_USB, 95);

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
