package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;

import com.codemybrainsout.ratingdialog.RatingDialog;

public class FeedbackDialog {
    //Feedback Dialog
    public static void show2(Context context){
        // Any exception while building or showing the dialog is swallowed, so a failure shows
        // nothing.
        try {
            RatingDialog.Builder fd = new RatingDialog.Builder(context);
            fd.threshold(3.0F);
            fd.session(4);
            fd.onRatingBarFormSumbit(new FeedbackEmailSender(context));
            fd.build().show();
        } catch (Exception e) {}
    }
}
