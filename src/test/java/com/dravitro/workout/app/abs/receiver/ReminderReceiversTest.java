/*
 * Runs the reminder path on Robolectric's alarm and notification shadows, which record what was
 * scheduled or posted. IdleTimer schedules alarms from AdItem reminders. A fired alarm reaches
 * NotificationReceiver, which posts a notification that opens MainActivity. A boot broadcast sets
 * the alarms again from the saved "reminder_config" preference. Reminders pass between these parts
 * as text made by IdleTimer.serializeReminders.
 */
package com.dravitro.workout.app.abs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.model.AdItem.Weekday;
import com.dravitro.workout.app.abs.util.IdleTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Builds a reminder due at 08:00 on the given weekdays.
     */
    private static AdItem reminder(boolean enabled, Weekday... days) {
        AdItem item = new AdItem();
        item.setHour("08");
        item.setMinute("00");
        item.setEnabled(enabled);
        item.setDates(new ArrayList<Weekday>(Arrays.asList(days)));
        return item;
    }

    /**
     * Serializes one reminder in the form the receiver reads from its reminder_extra.
     */
    private String extra(AdItem item) {
        return IdleTimer.getInstance().serializeReminders(Arrays.asList(item));
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensMainActivity() {
        IdleTimer.getInstance().scheduleReminder(context, reminder(true, Weekday.values()), 0);

        // Fires the first scheduled alarm; idling the main looper lets the broadcast reach the
        // receiver before the notifications are counted.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // The notification opens MainActivity with the bare "remind_action", the action
        // MainActivity handles when it is launched.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.dravitro.workout.app.abs.ui.MainActivity", open.getComponent().getClassName());
        assertEquals("remind_action", open.getAction());
    }

    @Test
    public void otherActionDisabledNotTodayOrAlertsOffPostsNothing() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes Weekday.values(),
        // which the test takes to be in the same order.
        Weekday today = Weekday.values()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        ArrayList<Weekday> otherDays = new ArrayList<Weekday>(Arrays.asList(Weekday.values()));
        otherDays.remove(today);
        // The receiver acts on this package-prefixed action. Each of the four calls below fails
        // one check: the bare action, a disabled reminder, weekdays that leave out today, and
        // alerts switched off.
        String remind = context.getPackageName() + ".remind_action";
        NotificationReceiver receiver = new NotificationReceiver();

        receiver.onReceive(context, new Intent("remind_action")
                .putExtra("reminder_extra", extra(reminder(true, Weekday.values()))));
        receiver.onReceive(context, new Intent(remind)
                .putExtra("reminder_extra", extra(reminder(false, Weekday.values()))));
        receiver.onReceive(context, new Intent(remind)
                .putExtra("reminder_extra", extra(reminder(true, otherDays.toArray(new Weekday[0])))));
        AppPreferences.getInstance(context).putBoolean("system_alert_status", false);
        receiver.onReceive(context, new Intent(remind)
                .putExtra("reminder_extra", extra(reminder(true, Weekday.values()))));

        assertEquals(0, notifications.size());
    }

    @Test
    public void bootSetsOneAlarmPerSavedReminderAndDisableAlertsLeavesNone() {
        IdleTimer timer = IdleTimer.getInstance();
        // Two reminders are saved: one enabled on Monday and one disabled on Friday.
        AppPreferences.getInstance(context).putString("reminder_config",
                timer.serializeReminders(Arrays.asList(reminder(true, Weekday.Mon), reminder(false, Weekday.Fri))));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot schedules one alarm for each saved reminder, the disabled one included.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // disableAlerts cancels both alarms; enableAlerts then sets one again, for the enabled
        // reminder only.
        timer.disableAlerts(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        timer.enableAlerts(context);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
