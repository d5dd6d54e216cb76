package com.seldavel.fullbatterynotifier.fullbatterynotifier;

/**
 * What sort of notification should become active
 */

public enum  NotificationMode {
    /**
     * Ordered from silent to notification plus sound. Chosen by
     * NotificationStateChecker.getNotificationMode.
     */
    NO_NOTFICATION("NO_NOTFICATION"),
    NOTFICATION("NOTFICATION"),
    NOTFICATION_PLUS_ALARM("NOTFICATION_PLUS_ALARM");

    private String label ;

    NotificationMode(String label){
        this.label = label;
    }
}
