package com.seldavel.fullbatterynotifier.fullbatterynotifier.view;

import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

/**
 * Selection events are received but never acted on.
 */
class BottomNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    final MainActivity activity;

    BottomNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // No item selection is handled here
        // Returning false tells BottomNavigationView not to mark the item as selected.
        return false;
    }
}
