/*
 * Tests the rules the jobs rest on, one helper per test: the battery reading in BatteryStatus and
 * BatteryState, DurationFormatter, the typed Preferences store, VersionChecker and the repeating
 * TaskScheduler. The battery and preference tests go through the real sticky broadcast and the
 * default shared preferences, and the scheduler test runs on the main looper's controlled clock.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.a.BundleCallback;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.a.TaskScheduler;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.b.BatteryState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the jobs rest on: the battery reading, durations in words, the preference store,
 * the upgrade check and the repeating task.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private boolean fullAndCharging(int status, int plugged, int level) {
        // The scale is 200, so a level of 180 is the fraction 0.90.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200));
        return BatteryStatus.getBatteryState(app).isFullAndCharging();
    }

    @Test
    public void batteryIsFullAtTheTargetFractionAndChargesOnlyOnAcOrUsb() {
        // A target of 0.90 of the scale, stored as a string as the settings screen does.
        prefs.edit().putString(app.getString(R.string.prefKey_alarm_battery_percentage), "0.90").commit();
        int charging = BatteryManager.BATTERY_STATUS_CHARGING;

        // 180 / 200 = 0.90 equals the target exactly, so the boundary counts as full.
        assertTrue(fullAndCharging(charging, BatteryManager.BATTERY_PLUGGED_AC, 180));
        assertTrue(fullAndCharging(charging, BatteryManager.BATTERY_PLUGGED_USB, 200));
        // 179 / 200 = 0.895, just under the target.
        assertFalse(fullAndCharging(charging, BatteryManager.BATTERY_PLUGGED_AC, 179));
        // Only AC or USB counts as charging; wireless does not, even at a full battery.
        assertFalse(fullAndCharging(charging, BatteryManager.BATTERY_PLUGGED_WIRELESS, 200));
        // The status must be CHARGING; a FULL status fails even on AC at 200 of 200.
        assertFalse(fullAndCharging(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 200));
        assertFalse(new BatteryState(0.5f).isFullAndCharging());
    }

    @Test
    public void durationsAreWordsFromDaysToSecondsWithPluralsAndZeroUnitsLeftOut() {
        // 90061500 ms is 86400000 + 3600000 + 60000 + 1000 + 500, so one of each unit, with the
        // leftover 500 ms dropped.
        assertEquals("1 Day 1 Hour 1 Minute 1 Second", DurationFormatter.formatDuration(90061500));
        assertEquals("2 Days 2 Hours 2 Minutes 2 Seconds", DurationFormatter.formatDuration(180122000));
        // Zero units are left out, and a unit other than seconds keeps its trailing space, hence
        // "1 Hour ".
        assertEquals("1 Hour ", DurationFormatter.formatDuration(3600000));
        // Anything under one second formats as an empty string.
        assertEquals("", DurationFormatter.formatDuration(999));
        assertThrows(IllegalArgumentException.class, () -> DurationFormatter.formatDuration(-1));
    }

    @Test
    public void preferencesStoreAndReadEachSupportedTypeUnderItsOwnType() {
        Preferences<Object> preferences = new Preferences<>(app);
        // Each value is stored under its class name, so every type gets its own key.
        for (Object value : Arrays.asList(true, "text", 0.5f, 5L, 3, Collections.singleton("7"))) {
            String key = value.getClass().getName();
            preferences.put(key, value);
            assertEquals(value, prefs.getAll().get(key));
            // The default's type chooses which getter reads the value back.
            assertEquals(value, preferences.get(key, value));
        }
        // A missing string set comes back empty rather than as the given default.
        assertEquals(Collections.emptySet(), preferences.get("missing", Collections.singleton("x")));
    }

    @Test
    public void preferencesRefuseAnEmptyKeyANullValueAndUnsupportedTypes() {
        Preferences<Object> preferences = new Preferences<>(app);
        assertThrows(IllegalArgumentException.class, () -> preferences.get("", "x"));
        assertThrows(IllegalArgumentException.class, () -> preferences.get("k", null));
        assertThrows(IllegalArgumentException.class, () -> preferences.get("k", 1.0d));
        assertThrows(IllegalArgumentException.class, () -> preferences.put("", "x"));
        assertThrows(IllegalArgumentException.class, () -> preferences.put("k", null));
        assertThrows(IllegalArgumentException.class, () -> preferences.put("k", Arrays.asList("a")));
        // None of the refused calls wrote anything to the store.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void versionCheckResetsOnAFirstRunOrAnUnsupportedVersionAndKeepsTheSameVersion() {
        prefs.edit().putString("other", "kept").commit();
        // No "Version" is stored yet, so the check wipes every preference and stores the app's
        // version name.
        VersionChecker.checkVersion(app);
        assertFalse(prefs.contains("other"));
        assertEquals("5.0", prefs.getString("Version", ""));

        prefs.edit().putString("other", "kept").commit();
        // The stored version matches the app's, so nothing is wiped.
        VersionChecker.checkVersion(app);
        assertTrue(prefs.contains("other"));

        // Changes the package's version name so the check sees the app as "6.0" against the stored
        // "5.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "6.0";
        VersionChecker.checkVersion(app);
        assertFalse(prefs.contains("other"));
        assertEquals("6.0", prefs.getString("Version", ""));
    }

    @Test
    public void scheduledTaskRunsAfterItsStartThenEveryIntervalEvenWhenItThrowsUntilCancelled() {
        List<Long> runs = new ArrayList<>();
        TaskScheduler scheduler = new TaskScheduler();
        Bundle data = new Bundle();
        scheduler.schedule(new BundleCallback() {
            @Override
            public void deliver(Bundle bundle) {
                assertSame(data, bundle);
                runs.add(android.os.SystemClock.uptimeMillis());
                if (runs.size() == 1) throw new IllegalStateException("a failing run");
            }
        }, data, 1000, 500);

        shadowOf(getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertEquals(0, runs.size());
        // By 2000 ms the task has run at 1000, 1500 and 2000, three times, though the first run
        // threw.
        shadowOf(getMainLooper()).idleFor(1001, TimeUnit.MILLISECONDS);
        assertEquals(3, runs.size());
        assertEquals(500L, runs.get(1) - runs.get(0));
        scheduler.cancel();
        // After cancel no further run happens, however long the clock moves.
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(3, runs.size());
        // A zero delay runs at once and cancelling from inside the callback stops it after one
        // run; a null bundle is accepted.
        scheduler.schedule(bundle -> {
            runs.add(0L);
            scheduler.cancel();
        }, null, 0, 500);
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(4, runs.size());
    }
}
