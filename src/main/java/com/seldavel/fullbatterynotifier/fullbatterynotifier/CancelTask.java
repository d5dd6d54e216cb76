/*
 * Runnable that stops the given RingtonePlayer's playback when run, for posting after a delay.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

class CancelTask implements Runnable {
    final RingtonePlayer target;

    CancelTask(RingtonePlayer target) {
        this.target=target;
    }

    @Override
    public void run() {
        //cancel playback after the specified duration.
        target.stopPlayback();
    }
}
