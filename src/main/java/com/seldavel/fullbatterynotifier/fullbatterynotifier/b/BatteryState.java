/*
 * Holds a battery level and a charging state, and reports whether the level has reached the
 * threshold fixed at construction while charging over AC or USB.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.b;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.ChargingState;

public class BatteryState {

    private float batteryLevel;
    private float threshold;
    private ChargingState chargingStatus = ChargingState.UNKNOWN;

    public BatteryState(float threshold) {
        this.threshold = threshold;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setChargingStatus(ChargingState chargingStatus) {
        this.chargingStatus = chargingStatus;
    }


    public boolean isFullAndCharging() {

        // Example: with threshold 100, a level of 100 passes and 99.5 fails; any other charging
        // state, including the initial UNKNOWN, returns false.
        if (batteryLevel >= threshold) {
            if (chargingStatus == ChargingState.CHARGING_AC || chargingStatus == ChargingState.CHARGING_USB)
                return true;
        }

        return false;
    }


}
