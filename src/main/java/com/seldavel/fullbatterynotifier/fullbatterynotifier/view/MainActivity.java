/*
 * Main screen that checks the stored app version and sends users not yet onboarded to
 * OnBoardingActivity. For onboarded users it schedules the first battery alarm and shows the
 * feedback dialog. On each resume it puts the settings fragment in the container and, if
 * NotificationStateChecker reports reasons, shows a blocking warning. It also stores the ringtone
 * returned by the picker and releases the cached RingtonePlayer sound so the new choice is played
 * next time.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.AlarmScheduler;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.FeedbackDialog;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.NotificationStateChecker;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.Preferences;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.R;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.RingtonePlayer;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.ThemeHelper;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.VersionChecker;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.view.onBoarding.OnBoardingActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; every method here that uses it runs after that.
     */
    private Context context;
    private SettingsFragment settingsFragment;

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationListener(this);

    private void showWarning() {
        String summary = new NotificationStateChecker(context).getStatusSummary();
        if (!TextUtils.isEmpty(summary)) {
            String message = "You wont be notified!!\nReason(s):\n" + summary;
            Resources resources = context.getResources();
            // The dialog cannot be dismissed with back or an outside tap; only the got-it button
            // closes it.
            new AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.to_consider))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(resources.getString(R.string.got_it), new DialogDismissListener(this))
                    .show();
        }
    }

    private void showSettingsFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.fragmentContainer, settingsFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any RESULT_OK result is taken to carry a picked
        // ringtone URI in EXTRA_RINGTONE_PICKED_URI.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Preferences<String> preferences = new Preferences<String>(context);
            String key = context.getResources().getString(R.string.prefKey_alarm_ringtone_path);
            preferences.put(key, uri.toString());
            // Releasing after saving drops the cached Ringtone, so the next playback rebuilds it
            // from the URI just stored.
            RingtonePlayer.getInstance().release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the home screen is launched, so back always leaves to
        // the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(ThemeHelper.getThemeResource(context));
        setContentView(R.layout.activity_main);
        settingsFragment = new SettingsFragment();
        ((BottomNavigationView) findViewById(R.id.navigation)).setOnNavigationItemSelectedListener(navigationListener);
        // Reset the stored preferences if the app version changed
        VersionChecker.checkVersion(getApplicationContext());

        Boolean onboarded = new Preferences<Boolean>(context).get(context.getResources().getString(R.string.prefKey_user_on_boarded), false);
        if (!onboarded) {
            Intent i = new Intent(this, OnBoardingActivity.class);
            startActivity(i);
            // Returning early skips the alarm and the feedback dialog, but this activity stays
            // alive, so onResume still runs for it.
            return;
        }

        // Schedule the 1st alarm
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        // AlarmReceiver reschedules after each trigger, so this call starts the repeating chain.
        alarmScheduler.schedule();

        // Show the feedback dialog
        FeedbackDialog.show(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSettingsFragment();
        showWarning();
    }

}
