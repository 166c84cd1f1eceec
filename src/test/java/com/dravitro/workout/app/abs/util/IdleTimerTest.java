/*
 * Checks the reminder helper in two ways. Reminders turned into a string by serializeReminders
 * come back from parseReminders with time, AM/PM, enabled flag and weekdays intact, and they sort
 * by time of day. scheduleReminder sets one daily repeating alarm aimed at NotificationReceiver,
 * and cancelReminder with the same item and code removes it. Alarms are read through Robolectric's
 * AlarmManager shadow.
 */
package com.dravitro.workout.app.abs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.model.AdItem.Weekday;
import com.dravitro.workout.app.abs.receiver.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IdleTimerTest {

    private static AdItem reminder(String hour, String minute, boolean enabled, Weekday... days) {
        AdItem item = new AdItem();
        item.setHour(hour);
        item.setMinute(minute);
        // The hour stays in 24-hour form and only the marker is derived: "07" gives AM, and "21"
        // gives PM, read back as "21:00 PM".
        item.setAmPm(Integer.parseInt(hour) < 12 ? "AM" : "PM");
        item.setEnabled(enabled);
        item.setDates(new ArrayList<Weekday>(Arrays.asList(days)));
        return item;
    }

    @Test
    public void storedRemindersParseBackAndSortByTimeOfDay() {
        IdleTimer timer = IdleTimer.getInstance();
        // An empty stored string parses to an empty list.
        assertTrue(timer.parseReminders("").isEmpty());
        ArrayList<AdItem> saved = new ArrayList<AdItem>();
        saved.add(reminder("21", "00", false, Weekday.Mon, Weekday.Sat));
        saved.add(reminder("07", "30", true, Weekday.Sun));

        ArrayList<AdItem> parsed = timer.parseReminders(timer.serializeReminders(saved));
        // The evening reminder is saved first, yet sorting puts 07:30 ahead of 21:00, so AdItem
        // orders by time of day.
        Collections.sort(parsed);

        assertEquals(2, parsed.size());
        AdItem first = parsed.get(0);
        assertEquals("07:30 AM", first.getHour() + ":" + first.getMinute() + " " + first.getAmPm());
        assertTrue(first.isEnabled());
        assertEquals(Arrays.asList(Weekday.Sun), first.getDates());
        AdItem second = parsed.get(1);
        assertEquals("21:00 PM", second.getHour() + ":" + second.getMinute() + " " + second.getAmPm());
        assertFalse(second.isEnabled());
        assertEquals(Arrays.asList(Weekday.Mon, Weekday.Sat), second.getDates());
    }

    @Test
    public void scheduleSetsDailyAlarmAtNextTimeAndCancelRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        AdItem item = reminder("06", "15", true, Weekday.Tue);
        // Taken before scheduling, so the trigger must fall strictly after it and within one day.
        long now = System.currentTimeMillis();

        IdleTimer.getInstance().scheduleReminder(context, item, 2);

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger is the next 06:15 within a day even though only Tuesday is selected, and the
        // alarm repeats every day.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // The index given to scheduleReminder becomes the PendingIntent's request code, which
        // cancelReminder must match.
        assertEquals(2, shadowOf(alarm.operation).getRequestCode());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getAction().contains(context.getPackageName() + ".remind_action"));

        IdleTimer.getInstance().cancelReminder(context, item, 2);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
