/*
 * Sets a single wake-up alarm that broadcasts to AlarmReceiver ten seconds after the call,
 * measured on the elapsed-realtime clock.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.receivers.AlarmReceiver;

/**
 * Schedules alarms
 */

public class AlarmScheduler {
    private Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    private PendingIntent createAlarmIntent(){
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so a
        // new schedule replaces a pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public void schedule(){
        long overchargingAlarmFrequency=10000;
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + overchargingAlarmFrequency,
                createAlarmIntent());
    }
}
