/*
 * Runs as a foreground service while a full battery stays on charge: it shows an ongoing warning
 * notification with Snooze and Dismiss actions, replays the alarm sound in a loop and refreshes
 * the countdown text each minute. onCreate registers the battery, dismiss and snooze receivers and
 * starts the auto-snooze countdown; onStartCommand starts the sound loop and the foreground
 * notification. Auto-snooze, both actions and battery events all end in stopSelf, and onDestroy
 * then cancels the tasks, sound, timer and receivers. The snooze end time and the dismissed flag
 * live in Preferences, where NotificationStateChecker reads them.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.a.BundleCallback;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.a.TaskScheduler;

/**
 * A service that displays the overcharging notification and plays the alarm periodically
 */

public class FbnService extends Service {
    /**
     * Set true in onCreate and false at the end of onDestroy;
     * NotificationStateChecker.getNotificationMode returns NO_NOTFICATION while it is true.
     */
    public static boolean isRunning=false;

    public final static String TAG=FbnService.class.getName();

    /**
     * Created when the service is constructed on the main thread, so the sound loop and the
     * auto-stop task both run on the main looper.
     */
    Handler handler=new Handler();
    TaskScheduler timer=new TaskScheduler();
    /**
     * Wall-clock start of the auto-snooze countdown, set in scheduleAutoSnooze;
     * getNotificationText subtracts it to get the time left.
     */
    private long snoozeStartTime=0;

    /**
     * Both tasks hold this service; onDestroy removes them from handler so neither runs after
     * teardown.
     */
    private Runnable updateTask = new PeriodicUpdateTask(this);
    private Runnable autoStopTask = new AutoStopTask(this);
    /**
     * Registered on the application context in onCreate and unregistered on that same context in
     * onDestroy.
     */
    private BroadcastReceiver dismissReceiver=new DismissReceiver(this);
    private BroadcastReceiver snoozeReceiver =new SnoozeReceiver(this);
    private BroadcastReceiver batteryReceiver =new BatteryChangedReceiver(this);


    /**
     * Builds the notification displayed by this service
     */
    private Notification buildNotification(){

        //Dismiss and snooze button related
        PendingIntent dismissPendingIntent=PendingIntent.getBroadcast(this,0,new Intent("com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService.action.dismiss"),0);
        // Each action broadcasts the custom action string that the matching receiver is filtered
        // for in onCreate.
        PendingIntent snoozePendingIntent=PendingIntent.getBroadcast(this,0,new Intent("com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService.action.snooze"),0);

        // Must match the channel id created in createNotificationChannel, or the notification has
        // no channel on API 26+.
        final String CHANNEL_ID="Alarm";

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this,CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_white_battery_charging_full)
                .setContentTitle(getApplicationContext().getResources().getString(R.string.overcharging_Warning))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getNotificationText()))
                .addAction(R.drawable.ic_grey_snooze, getApplicationContext().getResources().getString(R.string.snooze), snoozePendingIntent)
                .addAction(R.drawable.ic_grey_close, getApplicationContext().getResources().getString(R.string.dismiss), dismissPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        return builder.build();
    }

    /**
     * Snoozes the notification for a specific amount of time.
     */
    void snooze(Context context){
        // Stores now plus the snooze preference as a string timestamp, e.g. a preference of
        // 3600000 saved at time T gives T+3600000; NotificationStateChecker.isSnoozed counts as
        // snoozed until the clock passes it. A non-numeric preference makes Long.valueOf throw
        // NumberFormatException.
        Long now=System.currentTimeMillis(); //get a timestamp snapshot of the current time
        Resources resources=context.getResources();
        Long snoozeDuration=Long.valueOf(new Preferences<String>(context).get(resources.getString(R.string.prefKey_notification_snooze),resources.getString(R.string.prefDefaultValue_notification_snooze)));
        Long snoozeTimestamp=now+snoozeDuration;

        new Preferences<String>(context).put(resources.getString(R.string.prefKey_notification_snoozed), String.valueOf(snoozeTimestamp));
    }

    /**
     * Handles battery changed events. It will cancel the overcharging notification and stop playing the sound if the phone is unplugged
     */
    void handleBatteryChanged(Intent i){
        // On AC or USB power the service stops once the battery is no longer full and charging;
        // other nonzero plug types match no case and leave it running.
        if (i.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int plugState = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            switch (plugState) {
                case BatteryManager.BATTERY_PLUGGED_AC: {
                    Log.i(TAG, "Adapter Connected");
                    if (isNotFullAndCharging()) {
                        stopSelf();
                        return;
                    }
                    break;
                }
                case BatteryManager.BATTERY_PLUGGED_USB: {
                    Log.i(TAG, "USB Connected");
                    if (isNotFullAndCharging()) {
                        stopSelf();
                        return;
                    }
                    break;
                }
                // Unplugged: snoozed is reset to "0" and dismissed to "false", so the next full
                // charge can notify again, then the service stops.
                case 0: {
                    Log.i(TAG, "Not Connected");
                    new Preferences<String>(getApplicationContext()).put(getApplicationContext().getResources().getString(R.string.prefKey_notification_snoozed), "0");
                    new Preferences<String>(getApplicationContext()).put(getApplicationContext().getResources().getString(R.string.prefKey_notification_dismissed), "false");

                    stopSelf();
                    return;
                }

            }
        }
    }

    /**
     * Runs on every onStartCommand; creating the "Alarm" channel again with the same id does not
     * add a duplicate.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("Alarm", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**Formats the notification text and returns it
     *
     */
    private String getNotificationText(){
        Resources resources=getApplicationContext().getResources();

        long alarmRunningDuration=System.currentTimeMillis()-snoozeStartTime;
        long autoSnoozeAfter=Long.valueOf(new Preferences<String>(getApplicationContext()).get(resources.getString(R.string.prefKey_alarm_auto_snooze_after),resources.getString(R.string.prefDefaultValue_alarm_auto_snooze_after)));

        // Time left is the auto-snooze delay minus the time since snoozeStartTime, plus one
        // second; e.g. a 600000 ms delay after 120000 ms gives 480000 + 1000 = 481000, shown as "8
        // Minutes 1 Second".
        long autoSnoozeAfterSnapshot=autoSnoozeAfter-alarmRunningDuration;
        long snoozeDurationSnapshot=Long.valueOf(new Preferences<String>(getApplicationContext()).get(resources.getString(R.string.prefKey_notification_snooze),resources.getString(R.string.prefDefaultValue_notification_snooze)));

        String description=resources.getString(R.string.unplug_the_power_source)+"\n"+
                resources.getString(R.string.auto_snooze_in)+": "
                + DurationFormatter.formatDuration(autoSnoozeAfterSnapshot+DateUtils.SECOND_IN_MILLIS) +" "
                + resources.getString(R.string.then_will_remain_snoozed_for) +": "
                + DurationFormatter.formatDuration(snoozeDurationSnapshot);

        return description;
    }


    /**
     * Started, not bound: no binder is offered.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning=true;

        //register battery level change events
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // Registering for the sticky battery broadcast delivers the current battery intent right
        // away, so handleBatteryChanged can stop the service at once if charging conditions no
        // longer hold.
        getApplicationContext().registerReceiver(batteryReceiver,batteryFilter);
        getApplicationContext().registerReceiver(dismissReceiver,new IntentFilter("com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService.action.dismiss"));
        getApplicationContext().registerReceiver(snoozeReceiver,new IntentFilter("com.seldavel.fullbatterynotifier.fullbatterynotifier.FbnService.action.snooze"));

        // onCreate runs before onStartCommand, so snoozeStartTime is set before the first
        // notification text is built.
        scheduleAutoSnooze();

    }

    /**
     * Alarm playback length in ms, parsed from the preference string and read again on each call,
     * so a changed setting applies on the next loop pass.
     */
    final long getAlarmDuration(){
        long duration=Long.valueOf(new Preferences<String>(getApplicationContext()).get(getApplicationContext().getResources().getString(R.string.prefKey_alarm_duration),getApplicationContext().getResources().getString(R.string.prefDefaultValue_alarm_duration)));
        return duration;
    }

    /**
     * Re-reads the battery state on each call; true when it is not full and charging.
     */
    private boolean isNotFullAndCharging() {
        return !BatteryStatus.getBatteryState(getApplicationContext()).isFullAndCharging();
    }


    /**
     * Reads the auto-snooze delay in ms, starts the minute refresh, marks the countdown start and
     * posts autoStopTask after the delay; Integer.parseInt caps the delay at int range, 2147483647
     * ms or about 24.8 days.
     */
    private void scheduleAutoSnooze() {
        Context context=getApplication();
        long autoStopAfter = Integer.parseInt(new Preferences<String>(getApplicationContext()).get(context.getResources().getString(R.string.prefKey_alarm_auto_snooze_after), context.getResources().getString(R.string.prefDefaultValue_alarm_auto_snooze_after)));


        // The first refresh comes one minute after start, then one each minute.
        timer.schedule(new AlarmListener(),null, DateUtils.MINUTE_IN_MILLIS,DateUtils.MINUTE_IN_MILLIS);

        snoozeStartTime=System.currentTimeMillis();

        handler.postDelayed(autoStopTask,autoStopAfter);
    }

    /**
     * Timer callback that posts notification id 1, the id startForeground uses, so it replaces the
     * foreground notification with fresh countdown text; the bundle is ignored.
     */
    private class AlarmListener implements BundleCallback {
        @Override
        public void deliver(Bundle bundle) {
            NotificationManagerCompat notificationManager= NotificationManagerCompat.from(FbnService.this);
            notificationManager.notify(1,buildNotification());
        }
    }

    /**
     * The repeat and auto-stop tasks, sound and timer stop before the receivers are released, so
     * nothing reposts the notification or snoozes after teardown.
     */
    @Override
    public void onDestroy() {

        handler.removeCallbacks(updateTask);
        handler.removeCallbacks(autoStopTask);
        RingtonePlayer.getInstance().stopPlayback();
        timer.cancel();

        // Unregistered on the application context, the same context onCreate registered them with.
        if (batteryReceiver != null) {
            getApplicationContext().unregisterReceiver(batteryReceiver);
        }

        if (dismissReceiver != null) {
            getApplicationContext().unregisterReceiver(dismissReceiver);
        }

        if (snoozeReceiver != null) {
            getApplicationContext().unregisterReceiver(snoozeReceiver);
        }

        super.onDestroy();
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel must exist before startForeground posts on API 26+.
            createNotificationChannel();
        }
        // Starts the sound loop at once; PeriodicUpdateTask then reposts itself.
        handler.post(updateTask);
        startForeground(1,buildNotification());
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

}
