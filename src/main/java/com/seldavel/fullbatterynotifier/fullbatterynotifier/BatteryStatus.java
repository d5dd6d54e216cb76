/*
 * Reads the last sticky battery broadcast into a BatteryState, seeded with the user's alarm
 * percentage preference, and records the charging source and the charge fraction; returns null
 * when no battery broadcast is available.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.b.BatteryState;

/**
 * Finds the battery status
 */

public class BatteryStatus {


    /**
     * returns the battery state (level, plugged status, charging status)
     * @return BatteryState
     * @return null if the battery status could not be determined
     */
    public static BatteryState getBatteryState(Context context){
        // Float.valueOf throws NumberFormatException if the stored percentage is not numeric; with
        // no stored value the default "100" gives 100.0.
        BatteryState state = new BatteryState(Float.valueOf(getBatteryPercentagePref(context)));
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // A null receiver registers nothing and just returns the current sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent intent = context.registerReceiver(null, intentFilter);
        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {

                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only USB and AC set a charging source; other plug types leave the charging
                // status as BatteryState initialized it.
                if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    state.setChargingStatus(ChargingState.CHARGING_USB);
                } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    state.setChargingStatus(ChargingState.CHARGING_AC);
                }

            } else {
                state.setChargingStatus(ChargingState.NOT_CHARGING);
            }

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level as a fraction of scale, e.g. level 85 of scale 100 gives 0.85.
            state.setBatteryLevel((float) level / (float) scale);

            return state;
        }

        return null;
    }

    /**
     * Returns the currently configured battery level percentage preference
     */
    private static String getBatteryPercentagePref(Context context) {
        String defaultValue="100";
        return new Preferences<String>(context).get(context.getResources().getString(R.string.prefKey_alarm_battery_percentage), defaultValue);

    }


}
