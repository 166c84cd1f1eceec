/*
 * Runs when a reminder alarm fires. It reads back the one-item reminder list that IdleTimer stored
 * in the alarm and checks the global alert switch, the reminder's enabled flag and today's
 * weekday. If all pass, it posts a notification on a single channel that opens MainActivity.
 */
package com.dravitro.workout.app.abs.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.ui.MainActivity;
import com.imtiyu.imty.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Posts the workout reminder notification when a reminder's alarm fires.
 */
public class ReminderManager {
    private static final String CHANNEL_ID = "workout_reminder";
    /**
     * The ID never changes, so a new reminder replaces one still shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    private static ReminderManager instance;

    /**
     * The context is not used; the single instance holds no state.
     */
    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /**
     * Shows the reminder stored in extra (as IdleTimer writes it) when it is enabled and today is
     * one of its weekdays, and while the profile's notification switch is on. Tapping the
     * notification opens MainActivity with "remind_action".
     */
    public void show(Context context, String extra) {
        ArrayList<AdItem> reminders = IdleTimer.getInstance().parseReminders(extra);
        // A null, empty or malformed extra gives an empty list and shows nothing. The switch is on
        // unless it was saved as false.
        if (reminders.isEmpty() || !AppPreferences.getInstance(context).getBoolean("system_alert_status", true)) {
            return;
        }
        AdItem reminder = reminders.get(0);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday maps to index 0, Sun, and Saturday to
        // index 6, Sat.
        AdItem.Weekday today = AdItem.Weekday.values()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        if (!reminder.isEnabled() || !reminder.getDates().contains(today)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Required on API 26 and above; calling it again for an existing channel creates no
            // second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("remind_action");
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one on
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent for every reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_reminder)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
