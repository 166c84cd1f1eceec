/*
 * Handles reminder broadcasts. When the action contains the app's package name followed by
 * ".remind_action", the "reminder_extra" string is passed to the ReminderManager singleton's show;
 * any other action does nothing.
 */
package com.dravitro.workout.app.abs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.util.ReminderManager;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppConfig.DEBUG) {
            Log.d(LOG_TAG, "received action:" + action);
        }
        // A null or empty action returns here, so the contains check below never runs on null.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        String extra = intent.getStringExtra("reminder_extra");
        // This is a substring test, not equality, so any action with this text inside it also
        // matches.
        if (action.contains(context.getPackageName() + ".remind_action")) {
            ReminderManager.getInstance(context).show(context, extra);
        }
    }
}
