/*
 * Picks AppTheme when the light preference is true and AppThemeDark otherwise; the default comes
 * from a string resource through Boolean.valueOf, which is true only for "true" in any letter
 * case.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;

public class ThemeHelper {
    public static int getThemeResource(Context context) {
        //get theme from the SharedPreferences
        int res;
        Boolean lightOn = new Preferences<Boolean>(context).get
                (context.getResources().getString(R.string.prefKey_light_is_on), Boolean.valueOf(context.getResources().getString(R.string.prefDefaultValue_lights_on)));
        if (lightOn) {
            res = R.style.AppTheme;
        } else {
            res = R.style.AppThemeDark;
        }
        return res;
    }
}
