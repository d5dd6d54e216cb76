/*
 * Decides on app start whether stored preferences are kept for the installed version. checkVersion
 * compares the version name stored under the Version key with the running one. A match does
 * nothing, and a supported upgrade only records the new name. Anything else, including a first run
 * with no stored name, wipes the default shared preferences through resetPreferences and then
 * records the current name.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class VersionChecker {

    private static final String PREFERENCE_KEY = "Version";

    private static final HashSet<String> supportedVersions = new HashSet<>(
            Arrays.asList("4.5", "5.0")
    );

    public static void checkVersion(Context context)
    {
        String currentVersion = getAppVersion(context);
        // If the running version name cannot be read, nothing is compared or reset.
        if (TextUtils.isEmpty(currentVersion)) return;

        String version = new Preferences<String>(context).get(PREFERENCE_KEY, "");

        if (!TextUtils.isEmpty(version)) {
            if (version.equals(currentVersion))
                return;

            // Example: stored 4.5 and running 5.0 keeps all settings and stores 5.0; running 5.1
            // instead falls through to a full reset.
            if (supportedVersions.contains(currentVersion))
            {
                new Preferences<String>(context).put(PREFERENCE_KEY, getAppVersion(context));
                return;
            }
        }
        resetOnUpgrade(context);
    }

    public static void resetPreferences(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.clear();
        e.apply();
        new Preferences<String>(context).put(PREFERENCE_KEY, getAppVersion(context));
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void resetOnUpgrade(Context context) {

        resetPreferences(context);
    }
}
