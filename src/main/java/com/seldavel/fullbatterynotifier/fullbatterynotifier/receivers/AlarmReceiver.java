/*
 * Handles each periodic alarm by reading the battery state. When the level has reached the
 * threshold while charging, it starts FbnService, but only in the two notifying modes; otherwise
 * it clears the snoozed and dismissed flags. Whatever happens, the next alarm is scheduled in
 * finally, so every trigger sets up the following one.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.AlarmScheduler;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.BatteryStatus;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.NotificationMode;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.NotificationStateChecker;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.Preferences;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.R;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.b.BatteryState;

public class AlarmReceiver extends BroadcastReceiver {


    public static final String TAG = AlarmReceiver.class.getName();

    private void startFbnService(Context context) {
        Intent fbnIntent = new Intent(context, FbnService.class);

        // From Android O on, startForegroundService is needed to start a service from the
        // background, and the started service must then put itself in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(fbnIntent);
        } else {
            context.startService(fbnIntent);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Alarm triggered! ");
        try {
            BatteryState batteryState = BatteryStatus.getBatteryState(context);

            if (batteryState.isFullAndCharging() ) {
                NotificationStateChecker checker = new NotificationStateChecker(context);
                NotificationMode currentMode = checker.getNotificationMode();

                Log.d(TAG, currentMode.name() + " " + checker.getStatusSummary());

                switch (currentMode) {
                    case NOTFICATION:
                    case NOTFICATION_PLUS_ALARM:
                        startFbnService(context);
                        break;
                    // Any other mode starts nothing for this trigger.
                    default:
                        break;
                }

            } else {
                // Reset the snoozed and dismissed flags
                new Preferences<String>(context).put(context.getResources().getString(R.string.prefKey_notification_snoozed), "0");
                // These writes repeat on every trigger while the battery is below the threshold or
                // not charging, so both flags are already cleared when the next full charge is
                // seen.
                new Preferences<String>(context).put(context.getResources().getString(R.string.prefKey_notification_dismissed), "false");
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed so they cannot skip the rescheduling below.
            e.printStackTrace();
        } finally {
            // schedule the next trigger.
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.schedule();
        }
    }
}
