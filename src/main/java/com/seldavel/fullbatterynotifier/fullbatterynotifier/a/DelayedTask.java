package com.seldavel.fullbatterynotifier.fullbatterynotifier.a;

import android.os.Bundle;

/**
 * Repeats itself every delayMillis until it is removed from the scheduler's handler.
 */
class DelayedTask implements Runnable {

    final Bundle bundle;
    final long delayMillis;
    final BundleCallback callback;
    final TaskScheduler scheduler;
    boolean cancelled;

    DelayedTask(TaskScheduler scheduler, BundleCallback callback, Bundle bundle, long delayMillis) {
        this.scheduler = scheduler;
        this.callback = callback;
        this.bundle = bundle;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            callback.deliver(bundle);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Reposted in finally so that a throwing callback does not end the repetition; a
            // cancel during the delivery ends it.
            if (!cancelled) {
                scheduler.handler.postDelayed(this, delayMillis);
            }
        }
    }
}
