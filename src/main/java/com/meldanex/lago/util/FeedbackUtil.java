/*
 * Builds a fixed version label and launches an email chooser for feedback, filling recipient,
 * subject and body from string resources in the other-transport case. sendEmail reports whether an
 * activity could be started.
 */
package com.meldanex.lago.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.meldanex.lago.R;

public class FeedbackUtil {

    public static String getVersionString() {
        // Yields "v1.16.38 build:204 release"; the values are literals, not read from the package
        // at run time.
        return String.format("v%s build:%s %s", "1.16.38", Integer.toString(204), "release");
    }

    public static boolean sendEmailForOthersTransport(Context context) {
        String emailRecipient = context.getString(R.string.feedback_recipient);
        String subject = context.getString(R.string.vehicle_selection_other_transports);
        String body = context.getString(R.string.feedback_email_body);

        return sendEmail(context, emailRecipient, subject, body);
    }

    public static boolean sendEmail(Context context, String emailRecipient, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser toward mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailRecipient });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Allows the activity to be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean hasApps;
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_send_title)));
            hasApps = true;
        } catch (ActivityNotFoundException ex) {
            hasApps = false;
        }

        return hasApps;
    }
}
