/*
 * Shows the onboarding layout in the theme ThemeHelper picks, and gives its done button to
 * OnBoardingDoneListener, which stores the onboarded flag and returns to MainActivity.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier.view.onBoarding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.seldavel.fullbatterynotifier.fullbatterynotifier.R;
import com.seldavel.fullbatterynotifier.fullbatterynotifier.ThemeHelper;

/**
 * Shown by MainActivity until the user has been on boarded.
 */
public class OnBoardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout's views are inflated with it.
        setTheme(ThemeHelper.getThemeResource(this));
        setContentView(R.layout.activity_on_boarding);
        findViewById(R.id.onBoardingDone).setOnClickListener(new OnBoardingDoneListener(this));
    }
}
