/*
 * Handles the Snooze action: records the snooze end time through FbnService.snooze, then stops the
 * service, whose onDestroy halts the sound and timers.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SnoozeReceiver extends BroadcastReceiver {

    final FbnService service;

    SnoozeReceiver(FbnService service) {
        this.service=service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.snooze(context);
        service.stopSelf();
    }
}
