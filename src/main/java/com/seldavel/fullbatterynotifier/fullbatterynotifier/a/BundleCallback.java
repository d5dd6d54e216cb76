/*
 * Receives the Bundle given to TaskScheduler.schedule each time the scheduled task runs.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.a;

import android.os.Bundle;

public interface BundleCallback {
    void deliver(Bundle bundle);
}
