/*
 * Forwards every battery-changed broadcast to FbnService.handleBatteryChanged, which may stop the
 * service on unplug or when the battery is no longer full.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryChangedReceiver extends BroadcastReceiver {

    final FbnService service;

    BatteryChangedReceiver(FbnService service) {
        this.service=service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.handleBatteryChanged(intent);
    }
}
