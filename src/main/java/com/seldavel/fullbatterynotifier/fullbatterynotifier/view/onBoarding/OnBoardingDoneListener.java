package com.seldavel.fullbatterynotifier.fullbatterynotifier.view.onBoarding;

import android.content.Intent;
import android.view.View;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.Preferences;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.R;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.view.MainActivity;

/**
 * Marks the user as on boarded, so MainActivity no longer opens onboarding, and goes back to it.
 */
class OnBoardingDoneListener implements View.OnClickListener {
    final OnBoardingActivity activity;

    OnBoardingDoneListener(OnBoardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new Preferences<Boolean>(activity).put(activity.getResources().getString(R.string.prefKey_user_on_boarded), true);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
