/*
 * Charging source states, each tagged with a fixed int code from 0 to 3.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

public enum ChargingState {
    UNKNOWN(0),
    NOT_CHARGING(1),
    CHARGING_USB(2),
    CHARGING_AC(3);

    private int code;

    ChargingState(int code) {
        this.code = code;
    }
}
