/*
 * Opens a mail app with a new message to the support address and a subject that names the app.
 */
package com.dravitro.workout.app.abs.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.imtiyu.imty.R;

/**
 * Opens an e-mail app with a feedback message to the app's support address.
 */
public class FeedbackUtils {

    public static void sendFeedback(Context context) {
        // SENDTO with a mailto URI limits the choice to apps that handle e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, context.getString(R.string.app_name)));
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
