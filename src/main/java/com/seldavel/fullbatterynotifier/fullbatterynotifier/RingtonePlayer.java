/*
 * Plays the stored alarm ringtone through one Ringtone held in a static field, so every caller of
 * the single instance shares it. getAlarmUri reads the saved URI or falls back to the system
 * default alarm sound. prepareRingtone builds the Ringtone from it only when none is cached, and
 * release() clears that cache so the next playForDuration uses a newly chosen sound.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

public class RingtonePlayer {

    private static RingtonePlayer instance;

    private static Ringtone ringtone;

    static {
        instance = new RingtonePlayer();
    }

    public static RingtonePlayer getInstance() {
        return instance;
    }


    public static Uri getAlarmUri(Context context)
    {
        Uri defaultRingToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Preferences<String> preferences = new Preferences<>(context);
        String ringtonePathKey =  context.getResources().getString(R.string.prefKey_alarm_ringtone_path);
        String alarmRingtoneUri = preferences.get(ringtonePathKey,  defaultRingToneUri.toString());
        return Uri.parse(alarmRingtoneUri);
    }

    private void prepareRingtone(Context context) {
        if (ringtone == null) {
            Uri alarmUri = getAlarmUri(context);
            ringtone = RingtoneManager.getRingtone(context, alarmUri);
        }
    }

    void playForDuration(Context context, long milliseconds) {
        prepareRingtone(context);
        // Handler() attaches to the calling thread's Looper, so playForDuration must be called on
        // a thread that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable stopPlaying = new CancelTask(this);
        handler.postDelayed(stopPlaying, milliseconds);

        // A ringtone that is already sounding is not restarted, but a new delayed CancelTask is
        // still posted above.
        if (!ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    public void release() {
        stopPlayback();
        ringtone = null;
    }

    void stopPlayback() {
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
    }


}
