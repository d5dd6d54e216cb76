/*
 * Turns submitted feedback text into an email: an ACTION_SEND intent to the app's admin address
 * with a fixed subject, opened through a chooser, with a toast when no app can handle it.
 */
package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;

/**
 * Receives the text from the feedback dialog.
 */
final class FeedbackEmailSender implements RatingDialog.Builder.RatingDialogFormListener {
    final Context context;

    FeedbackEmailSender(Context context){
        this.context=context;
    }

    @Override
    public void onFormSubmitted(String message) {
        //Here you have the message from the feedback dialog
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{context.getResources().getString(R.string.admin_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.full_battery_notifier_feedback));
        i.putExtra(Intent.EXTRA_TEXT   , message);
        try {
            context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.sending_feedback_via_email)));
        } catch (ActivityNotFoundException ex) {
            // Shown in place of a crash when startActivity finds no matching activity.
            Toast.makeText(context, context.getResources().getString(R.string.error_no_email_client) , Toast.LENGTH_SHORT).show();
        }
    }
}
