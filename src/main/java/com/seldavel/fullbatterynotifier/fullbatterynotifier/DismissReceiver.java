/*
 * Handles the notification's dismiss action: stores the dismissed flag as the string "true", which
 * suppresses later notifications until unplugging resets it, then stops the service.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DismissReceiver extends BroadcastReceiver {

    final FbnService service;

    DismissReceiver(FbnService service) {
        this.service=service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new Preferences<String>(context).put(context.getResources().getString(R.string.prefKey_notification_dismissed),"true");
        service.stopSelf();
    }
}
