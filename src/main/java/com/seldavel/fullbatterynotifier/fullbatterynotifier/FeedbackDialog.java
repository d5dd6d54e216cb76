/*
 * Builds and shows a rating dialog with threshold 3.0 and session 4, passing submitted feedback
 * text to FeedbackEmailSender; any exception while building or showing is swallowed and nothing
 * appears.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;

import com.codemybrainsout.ratingdialog.RatingDialog;

public class FeedbackDialog {
    //Feedback Dialog
    public static void show(Context context){
        try {
            RatingDialog.Builder builder = new RatingDialog.Builder(context);
            builder.threshold(3.0F);
            builder.session(4);
            builder.onRatingBarFormSumbit(new FeedbackEmailSender(context));
            builder.build().show();
        } catch (Exception e) {}
    }
}
