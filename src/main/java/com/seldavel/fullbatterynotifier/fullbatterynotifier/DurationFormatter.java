/*
 * Splits a millisecond duration into days, hours, minutes and seconds and joins the non-zero parts
 * with singular or plural unit words.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import java.util.concurrent.TimeUnit;

/**
 * Formats durations in a human readable form.
 */

public class DurationFormatter {
    /**
     * Formats the specified duration to a human readable form in days, hours, minutes, and second
     * @return formatted duration
     */
    public static String formatDuration(long duration) throws IllegalArgumentException{
        // Negative input throws; zero, or anything under one second, passes and returns an empty
        // string.
        if (duration<0){
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }
        // Each unit is taken out by truncation and subtracted before the next, so leftover
        // milliseconds are dropped; e.g. 3725400 ms gives 1 hour, 2 minutes and 5 seconds, and the
        // 400 ms are lost.
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        //formatting the string
        StringBuilder durationString=new StringBuilder(64);
        if (days >0){
            durationString.append(days);
            durationString.append(days>1 ? " Days " : " Day ");

        }
        if (hours >0){
            durationString.append(hours);
            durationString.append(hours>1 ? " Hours ": " Hour ");
        }
        if (minutes >0){
            durationString.append(minutes);
            durationString.append(minutes>1 ? " Minutes ": " Minute ");
        }
        // Seconds get no trailing space, but a result ending at a larger unit keeps one, e.g.
        // 60000 ms gives "1 Minute ".
        if (seconds>0){
            durationString.append(seconds);
            durationString.append(seconds>1 ? " Seconds":" Second");
        }


        return durationString.toString();
    }
}
