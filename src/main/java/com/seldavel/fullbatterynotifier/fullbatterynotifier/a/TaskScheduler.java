/*
 * Repeats a BundleCallback on a Handler bound to the thread that created the scheduler. schedule
 * posts a DelayedTask after startMillis, and the task reposts itself every intervalMillis. cancel
 * flags the most recently scheduled task and removes its pending post.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.a;

import android.os.Bundle;
import android.os.Handler;

public class TaskScheduler {

    Handler handler = new Handler();

    private DelayedTask pendingTask;

    public void cancel() {
        if (pendingTask != null) {
            pendingTask.cancelled = true;
            handler.removeCallbacks(pendingTask);
        }
    }
    public void schedule(BundleCallback callback, Bundle data, long startMillis, long intervalMillis) {
        pendingTask = new DelayedTask(this, callback, data, intervalMillis);
        handler.postDelayed(pendingTask, startMillis);
    }
}
