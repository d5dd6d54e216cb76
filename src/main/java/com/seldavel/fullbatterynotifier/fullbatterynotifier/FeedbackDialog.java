package com.seldavel.fullbatterynotifier.fullbatterynotifier;

import android.content.Context;

public class FeedbackDialog {
    //Feedback Dialog
    public static void show2(Context context){
        // Any exception while building or showing the dialog is swallowed, so a failure shows
        // nothing.
        try {
            b.a.a.i.a_2 fd = new b.a.a.i.a_2(context);
            fd.a(3.0F);
            fd.a(4);
            fd.a(new FeedbackEmailSender(context));
            fd.a().show();
        } catch (Exception e) {}
    }
}
