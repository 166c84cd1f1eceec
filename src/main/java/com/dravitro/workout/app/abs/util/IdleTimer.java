/*
 * Stores reminders as JSON and arms one repeating daily alarm per reminder. The request code of
 * each alarm is the reminder's position in the saved list. Every alarm carries its own reminder,
 * serialized as a one-item list, to NotificationReceiver, which decides when it fires whether to
 * show it. The same instance also owns one screen wake lock, taken when a workout starts and let
 * go after a delay.
 */
package com.dravitro.workout.app.abs.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.model.AdItem.Weekday;
import com.dravitro.workout.app.abs.receiver.NotificationReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reminder alarms and their stored form under "reminder_config", and the screen wake lock held
 * while a workout runs.
 */
public class IdleTimer {
    private static final String TAG = "IdleTimer";
    /** The profile allows at most 5 reminders, so their alarms use request codes 0 to 4. */
    private static final int MAX_REMINDERS = 5;

    /**
     * Created on first use; the wake lock field lives on it, so every screen works on the same
     * lock.
     */
    private static IdleTimer instance;

    private PowerManager.WakeLock wakeLock;

    public static synchronized IdleTimer getInstance() {
        if (instance == null) {
            instance = new IdleTimer();
        }
        return instance;
    }

    /** The reminders stored by serializeReminders; "" gives an empty list. */
    public ArrayList<AdItem> parseReminders(String config) {
        // Items parsed before a malformed entry stay in the list; the entries after it are
        // dropped.
        ArrayList<AdItem> list = new ArrayList<AdItem>();
        if (TextUtils.isEmpty(config)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(config);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AdItem item = new AdItem();
                item.setHour(object.getString("hour"));
                item.setMinute(object.getString("minute"));
                // amPm may be missing from the stored JSON, and a missing value reads back as
                // null.
                item.setAmPm(object.optString("amPm", null));
                item.setEnabled(object.getBoolean("enabled"));
                JSONArray days = object.getJSONArray("dates");
                for (int j = 0; j < days.length(); j++) {
                    item.getDates().add(Weekday.valueOf(days.getString(j)));
                }
                list.add(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad reminder config", e);
        }
        return list;
    }

    public String serializeReminders(List<AdItem> reminders) {
        JSONArray array = new JSONArray();
        try {
            for (AdItem item : reminders) {
                JSONObject object = new JSONObject();
                object.put("hour", item.getHour());
                object.put("minute", item.getMinute());
                // With a null amPm, Android's JSONObject.put removes the key, so it is left out of
                // the JSON; parseReminders reads it back as null.
                object.put("amPm", item.getAmPm());
                object.put("enabled", item.isEnabled());
                JSONArray days = new JSONArray();
                for (Weekday day : item.getDates()) {
                    days.put(day.name());
                }
                object.put("dates", days);
                array.put(object);
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot store reminders", e);
        }
        return array.toString();
    }

    /**
     * Sets a daily alarm at the reminder's next hour and minute. The alarm's request code is the
     * index, so each index holds one alarm; whether it shows is decided when it fires.
     */
    public void scheduleReminder(Context context, AdItem reminder, int index) {
        // Example: at 18:30, a 07:15 reminder lands on today's 07:15, which has passed, so it
        // moves to tomorrow's 07:15. A time equal to now also moves to the next day.
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reminder.getHour()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(reminder.getMinute()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        ArrayList<AdItem> single = new ArrayList<AdItem>();
        single.add(reminder);
        // RTC_WAKEUP fires even while the device sleeps. Scheduling the same index again replaces
        // that index's alarm and its extra.
        getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmOperation(context, index, serializeReminders(single)));
    }

    public void cancelReminder(Context context, AdItem reminder, int index) {
        // Only the index matters; the reminder argument is not used.
        cancelAlarm(context, index);
    }

    /** Arms every saved reminder that is enabled. */
    public void start(Context context) {
        String config = AppPreferences.getInstance(context).getString("reminder_config", "");
        ArrayList<AdItem> list = parseReminders(config);
        for (int i = 0; i < list.size(); i++) {
            // Disabled reminders are skipped here, and their alarms are not cancelled.
            if (list.get(i).isEnabled()) {
                scheduleReminder(context, list.get(i), i);
            }
        }
    }

    public void enableAlerts(Context context) {
        start(context);
    }

    public void disableAlerts(Context context) {
        // Cancels request codes 0 to 4, whatever the saved list holds.
        for (int i = 0; i < MAX_REMINDERS; i++) {
            cancelAlarm(context, i);
        }
    }

    /** Keeps the screen on until releaseAfter. */
    public void keepAwake(Activity activity) {
        getWakeLock(activity).acquire();
    }

    /** Lets the screen turn off once delayMillis have passed, unless keepAwake comes first. */
    public void releaseAfter(Activity activity, long delayMillis) {
        PowerManager.WakeLock lock = getWakeLock(activity);
        // When the lock is not held, nothing happens and the screen keeps its normal timeout.
        if (lock.isHeld()) {
            lock.acquire(delayMillis);
        }
    }

    private void cancelAlarm(Context context, int index) {
        // The extra is null here. Alarm matching ignores extras, so this still finds the alarm
        // scheduled with the same request code and action.
        PendingIntent operation = alarmOperation(context, index, null);
        getAlarmManager(context).cancel(operation);
        // Also cancels the PendingIntent itself, so it no longer matches later lookups.
        operation.cancel();
    }

    /** The broadcast to NotificationReceiver with the reminder, as a one-item list, in its extra. */
    private PendingIntent alarmOperation(Context context, int index, String extra) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // The action is prefixed with the package name, so it is unique to this app.
        intent.setAction(context.getPackageName() + ".remind_action");
        intent.putExtra("reminder_extra", extra);
        return PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Not reference counted: acquire(timeout) replaces a plain acquire and the reverse. */
    private PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            // Built on the application context because the lock is cached and outlives the
            // Activity that first asked for it.
            PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "workout:screen");
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }
}
