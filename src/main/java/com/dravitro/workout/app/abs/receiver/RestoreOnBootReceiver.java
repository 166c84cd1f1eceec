/*
 * Schedules the stored reminders again when this receiver gets a broadcast. IdleTimer parses the
 * "reminder_config" preference into a list (the stored string is empty if unset), and each entry
 * is passed back to IdleTimer with its list index, 0 for the first.
 */
package com.dravitro.workout.app.abs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.util.IdleTimer;

import java.util.ArrayList;

public class RestoreOnBootReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "RestoreOnBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "RESTORE ALARM...");
        IdleTimer idleTimer = IdleTimer.getInstance();
        AppPreferences pref = AppPreferences.getInstance(context);
        String config = pref.getString("reminder_config", "");
        ArrayList<AdItem> list = idleTimer.parseReminders(config);
        for (int i = 0; i < list.size(); i++) {
            idleTimer.scheduleReminder(context, list.get(i), i);
        }
    }
}
