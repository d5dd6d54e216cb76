/*
 * Plays the alarm for the configured duration, then reposts itself after twice that, e.g. 5000 ms
 * of sound every 10000 ms.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

class PeriodicUpdateTask implements Runnable {

    final FbnService service;


    PeriodicUpdateTask(FbnService service){
        this.service=service;
    }

    @Override
    public void run() {
        RingtonePlayer.getInstance().playForDuration(service.getApplicationContext(), service.getAlarmDuration());
        service.handler.postDelayed(this, service.getAlarmDuration() *2);
    }
}
