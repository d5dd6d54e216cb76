/*
 * Posted by FbnService after the auto-snooze delay; stops the refresh timer, records a snooze end
 * time, then stops the service.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

class AutoStopTask implements Runnable {

    final FbnService service;

    AutoStopTask(FbnService service) {
        this.service=service;
    }

    @Override
    public void run() {
        service.timer.cancel();
        service.snooze(service.getApplicationContext());
        service.stopSelf();
    }
}
