package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks the overcharging notification state to determine if a notification should be displayed or not.
 */

public class NotificationStateChecker {
    private Context context;

    //constructor
    public NotificationStateChecker(Context context){
        this.context=context;
    }

    /**
     * Returns boolean indicating if the alarm is globally enabled using settings from the settings screen.
     * @return boolean - alarm feature is enabled or not.
     */
    private boolean isAlarmEnabled(){
        Resources resources=context.getResources();
        // The default is a string resource read by Boolean.valueOf: anything other than "true",
        // ignoring case, is false.
        return new Preferences<Boolean>(context).get(
                resources.getString(R.string.prefKey_alarm_on),Boolean.valueOf(resources.getString(R.string.prefDefaultValue_alarm_on))
        );
    }

    /**
     * Checks phone's DND state and also the preference and return if notification block should be shown or not
     * to respect the phone's state
     * @return boolean
     */
    private boolean isDoNotDisturbSilencing() {
        boolean deviceState;
        boolean shouldSilence=false;
        // Below API 23 this always returns false.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            switch (notifManager.getCurrentInterruptionFilter()) {
                case NotificationManager.INTERRUPTION_FILTER_ALL: //ringer mode is Normal
                    deviceState = false;
                    break;
                case NotificationManager.INTERRUPTION_FILTER_ALARMS: //interruption filter is Alarms Only
                    deviceState = true;
                    break;
                // NONE, total silence, is the strictest do-not-disturb mode.
                case NotificationManager.INTERRUPTION_FILTER_NONE: //interruption filter to None
                    deviceState = true;
                    break;
                case NotificationManager.INTERRUPTION_FILTER_PRIORITY: //interruption filter to Priority
                    deviceState = true;
                    break;
                default: //interruption filter to unknown
                    deviceState = false;
            }

            //Read preference as well, silence only if the phone is in DND mode and the preference is on.
            shouldSilence = new Preferences<Boolean>(context).get
                    (context.getResources().getString(R.string.prefKey_silence_on_do_not_disturb_mode),
                            Boolean.valueOf(context.getResources().getString(R.string.prefDefaultValue_silence_on_do_not_disturb_mode)));

            // Silences only when the device is in one of those modes and the user preference is
            // on.
            shouldSilence = deviceState && shouldSilence;
        }
        return shouldSilence;
    }

    /**
     * Checks the alarm relevant preference defined by the user to see
     * If user wants to silence the alarm in the current hour of day?
     * @return boolean - silence in the current time
     */
    private boolean isInSilenceHours() {
        // Holds hour strings compared with HOUR_OF_DAY (0 to 23). Preferences.get returns an empty
        // set when the key is missing.
        Set<String> silenceHours=new Preferences<Set<String>>(context).get(
                context.getResources().getString(R.string.prefKey_silence_hours),new HashSet<String>()
        );

        if (silenceHours.size()==0){ //no preference for silence hours has been found in the date store
            return false;
        }

        // Local time zone, 24-hour clock.
        int currentHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        for (String hour:silenceHours){
            // Integer.valueOf throws on non-numeric entries. The Integer is unboxed, so the
            // comparison is by value.
            if (Integer.valueOf(hour)==currentHour) {
                //user has configured app to silence on the current hour of the day
                return true;
            }
        }

        //current hour wasn't found in the list of hours that the user wants to silence the app on.
        return false;
    }


    /**
     * Checks local storage to see if the notification is currently snoozed or not
     * @return boolean
     */
    private boolean isSnoozed(){
        String snoozedUntilTimestamp=
                new Preferences<String>(context).get(context.getResources().getString(R.string.prefKey_notification_snoozed),"");

        // An empty value means the key was never written.
        if (TextUtils.isEmpty(snoozedUntilTimestamp)){
            //timestamp is empty, therefore notification is not snoozed.
            return false;
        }

        long currentTimeStamp=System.currentTimeMillis();
        // Strictly greater, so a deadline equal to now still counts as snoozed.
        if (currentTimeStamp>Long.valueOf(snoozedUntilTimestamp)){
            //snooze time is already past.
            return false;
        }

        //snooze timestamp is a time in future, therefore notification is supposedly snoozed
        return true;
    }

    /**
     * Checks the dismissed flag to understand if the notification is currently dismissed or not
     */
    private boolean isDismissed(){
        Resources resources=context.getResources();
        // Writers store the strings "true"/"false", so this must be read with a String default to
        // match the stored type.
        boolean isDismissed=Boolean.valueOf(new Preferences<String>(context).get(resources.getString(R.string.prefKey_notification_dismissed),"false"));
        return isDismissed;
    }

    /**
     * Checks the ringer mode to determine if the phone is in silent or vibrate mode
     */
    private boolean isRingerSilent(){
        AudioManager audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()){
            // Vibrate counts as silent: the notification shows without sound.
            case AudioManager.RINGER_MODE_VIBRATE: //vibrate or silent mode
            case AudioManager.RINGER_MODE_SILENT: //vibrate or silent mode
                return true;
            default:
                return false;
        }

    }

    /**
     * integrates all notification states and determines the correct notification mode
     */
    public NotificationMode getNotificationMode(){
        // The first match wins. The ringer check comes last because it only drops the sound, while
        // every earlier check suppresses everything.
        if (isDismissed()){
            return NotificationMode.NO_NOTFICATION;
        }

        if (FbnService.isRunning){
            return NotificationMode.NO_NOTFICATION;
        }

        if (!isAlarmEnabled()){
            return NotificationMode.NO_NOTFICATION;
        }

        if (isSnoozed()){
            return NotificationMode.NO_NOTFICATION;
        }

        if (isInSilenceHours()){
            return NotificationMode.NO_NOTFICATION;
        }

        if (isDoNotDisturbSilencing()){
            return NotificationMode.NO_NOTFICATION;
        }

        if (isRingerSilent()){
            return NotificationMode.NOTFICATION;
        }

        return NotificationMode.NOTFICATION_PLUS_ALARM;
    }

    /**
     * gives a summary of current state that affect the notification and might suppress it.
     */
    public String getStatusSummary(){
        // Lists every active condition, unlike getNotificationMode which stops at the first.
        // FbnService.isRunning is not listed. Returns an empty string when nothing applies.
        StringBuilder stateSummary=new StringBuilder();
        Resources resources=context.getResources();

        if (!isAlarmEnabled()){
            stateSummary.append("- "+resources.getString(R.string.alarm_is_off)+"\n");
        }

        if(isDoNotDisturbSilencing()){
            stateSummary.append("- "+resources.getString(R.string.phones_do_not_disturb_mode_is_on)+"\n");
        }

        if(isInSilenceHours()){
            stateSummary.append("- "+resources.getString(R.string.current_time_during_the_silence_hours)+"\n");
        }

        if(isRingerSilent()){
            stateSummary.append("- "+resources.getString(R.string.phones_silent_mode_is_on)+"\n");
        }

        if(isSnoozed()){
            stateSummary.append("- "+resources.getString(R.string.currently_alarm_is_in_snoozed_mode)+"\n");

            // "0" is the unset value and is skipped below.
            long snoozeEnd=Long.valueOf(new Preferences<String>(context).get(resources.getString(R.string.prefKey_notification_snoozed),"0"));
            if (snoozeEnd!=0){
                long duration=snoozeEnd-System.currentTimeMillis();
                // The deadline can pass between isSnoozed and this line, and formatDuration
                // rejects negatives.
                if (duration>0){ //snooze is still relevant
                    stateSummary.append(resources.getString(R.string.snooze_duration_left)+": "
                    +DurationFormatter.formatDuration(duration)+"\n");
                }
            }

            stateSummary.append(resources.getString(R.string.to_cancel_the_snooze_unplug_from_the_charger)+"\n");

        }

        if(isDismissed()){
            stateSummary.append("- "+resources.getString(R.string.notification_has_been_dismissed)+"\n");
        }

        return stateSummary.toString();
    }
}
