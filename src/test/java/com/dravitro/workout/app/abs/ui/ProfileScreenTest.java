/*
 * Robolectric tests that drive the profile tab of MainActivity by clicks and then check its views,
 * the AppPreferences keys, the ActionDataManager workout log and the alarms held by the shadow
 * AlarmManager. Each test first calls openProfile, which builds a fresh activity and opens the
 * tab, so the helpers that read views always act on the latest screen. The reminder helpers read
 * the saved reminder list back through IdleTimer.parseReminders and compare it with the scheduled
 * alarms. waitFor polls for results that are only written some time after the click returns.
 */
package com.dravitro.workout.app.abs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.model.AdItem;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.model.AdItem.Weekday;
import com.dravitro.workout.app.abs.util.IdleTimer;
import com.dravitro.workout.app.abs.view.LoopView;
import com.imtiyu.imty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The profile tab used as a person would: statistics, weight, reminders, share and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {
    /**
     * Replaced by each openProfile call, so a second call rebuilds the screen and it reads the log
     * again.
     */
    private MainActivity main;

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper after
     * the click runs any posted work before the caller asserts on views.
     */
    private void openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.profile_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    private static ActionDataManager manager() {
        return ActionDataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Casts the found view, so the id must belong to a TextView or the cast throws.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The action is built from a string such as "1&45s" for 45 seconds. It is then logged as done
     * with zeros for the other three arguments, so statistics have something to count.
     */
    private static void logAction(float kcal, int seconds) {
        Action action = new Action("1&" + seconds + "s");
        action.setCalories(kcal);
        manager().markActionDone(action, 0, 0, 0);
    }

    /**
     * Checks at most 100 times, 20 ms apart, about two seconds in all. On timeout it returns
     * without failing, so the caller's next assertion reports the problem.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void statisticsComeFromTheLogAndRestartProgressClearsThem() throws Exception {
        // Worked numbers: 0.46 kcal is shown as "0.5", and 45 s is 0.75 minutes, shown as "0.8".
        logAction(0.46f, 45);
        openProfile();
        assertEquals(Arrays.asList("1", "1", "0.5", "0.8"),
                Arrays.asList(text(R.id.set), text(R.id.training_days), text(R.id.calories), text(R.id.training_minutes_data)));

        // After a second log the totals are 12.70 kcal and 125 s, about 2.08 minutes, which the
        // screen shows as "12" and "2".
        logAction(12.24f, 80);
        openProfile();
        assertEquals(Arrays.asList("2", "12", "2"),
                Arrays.asList(text(R.id.set), text(R.id.calories), text(R.id.training_minutes_data)));

        // Gives the restart a non-zero training string to reset; it is expected back as "0,0,0".
        prefs().putString("training", "0,1,0");
        main.findViewById(R.id.restart_progress_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the looper clock by a second so that delayed posts from the restart run before
        // the statistics are read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("0", "0", "0", "0"),
                Arrays.asList(text(R.id.set), text(R.id.training_days), text(R.id.calories), text(R.id.training_minutes_data)));
        // The reset training string appears only after a delay, so it is polled rather than read
        // at once.
        waitFor(() -> "0,0,0".equals(prefs().getString("training", "")));
        assertEquals(0, ((CourseDay2) manager().getCourseDay(0, 0)).getCompletedCount());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void weightDialogIsPrefilledAndSavesWeightAndGender() throws Exception {
        // Stored before the screen opens so the dialog must prefill from preferences.
        prefs().putFloat("weight", 72.5f);
        prefs().putString("gender", "female");
        openProfile();
        main.findViewById(R.id.weight_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input_weight);
        assertEquals("72.5", input.getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.female_button)).isChecked());

        input.setText("90");
        dialog.findViewById(R.id.male_button).performClick();
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(90f, prefs().getFloat("weight", 0), 0);
        assertEquals("male", prefs().getString("gender", ""));
        // The label keeps one decimal and a unit, so 90 is shown as "90.0 kg".
        assertEquals("90.0 kg", text(R.id.weight));
        assertEquals(main.getString(R.string.male), text(R.id.gender));
        // Changing the weight has the stored calories of action 0,0,0 brought into line with what
        // getCalories derives for it. That update lands later, so it is polled and then asserted.
        waitFor(() -> manager().getAction(0, 0, 0).getCalories() == manager().getCalories(manager().getAction(0, 0, 0)));
        assertEquals(manager().getCalories(manager().getAction(0, 0, 0)), manager().getAction(0, 0, 0).getCalories(), 0);
    }

    @Test
    public void weightTextKeepsOneDecimalAndSaveNeedsThirtyToTwoHundred() {
        openProfile();
        main.findViewById(R.id.weight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.input_weight);
        View save = dialog.findViewById(R.id.save);
        View tip = dialog.findViewById(R.id.weight_tip);

        // The input filter cuts extra decimals ("72.35" becomes "72.3"), turns a leading "." into
        // "0." and trims "05" to "0". Non-numeric text only raises a toast.
        input.setText("72.35");
        assertEquals("72.3", input.getText().toString());
        input.setText(".");
        assertEquals("0.", input.getText().toString());
        input.setText("05");
        assertEquals("0", input.getText().toString());
        input.setText("abc");
        assertEquals(main.getString(R.string.input_a_valid_weight), ShadowToast.getTextOfLatestToast());
        for (String bad : new String[] {"29.9", "200.1", "", "0.", "abc"}) {
            // Each bad value replaces a valid "50". This shows the bad text itself disables save
            // and shows the tip, rather than leftover state from the previous round.
            input.setText("50");
            input.setText(bad);
            assertFalse(bad, save.isClickable());
            assertEquals(bad, View.VISIBLE, tip.getVisibility());
        }
        // The bounds are inclusive: 30 and 200 pass, while 29.9 and 200.1 fail.
        for (String good : new String[] {"30", "200"}) {
            input.setText(good);
            assertTrue(good, save.isClickable());
            assertEquals(good, View.GONE, tip.getVisibility());
        }
    }

    private Dialog showReminderDialog(View button) {
        button.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The LoopView position is used as the value itself, so position 7 is hour 7, matching what
     * the saved reminder later holds.
     */
    private void pickTime(Dialog dialog, int hour, int minute) {
        ((LoopView) dialog.findViewById(R.id.hour_loopview)).setCurrentPosition(hour);
        ((LoopView) dialog.findViewById(R.id.minute_loopview)).setCurrentPosition(minute);
    }

    /**
     * A negative hour skips picking, so the dialog saves its starting time. The test after this
     * one expects that time to be the current time and every weekday.
     */
    private Dialog addReminder(int hour, int minute) {
        Dialog dialog = showReminderDialog(main.findViewById(R.id.add_reminder));
        if (hour >= 0) {
            pickTime(dialog, hour, minute);
        }
        dialog.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * A ListView creates child views only after measure and layout. 480 by 2000 pixels fits every
     * row, and since the list is not scrolled, the child index equals the adapter position.
     */
    private View row(int position) {
        ListView list = main.findViewById(R.id.reminder_lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private static ArrayList<AdItem> saved() {
        return IdleTimer.getInstance().parseReminders(prefs().getString("reminder_config", ""));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) main.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Each enabled saved reminder has the alarm at its position, and no other alarm is set. */
    private List<String> armedTimes() {
        // Builds "index hour:minute" strings for the enabled reminders. parseInt drops leading
        // zeros, so a saved "07" and "05" become "7:5", the same form Calendar gives below.
        List<String> expected = new ArrayList<String>();
        List<String> actual = new ArrayList<String>();
        ArrayList<AdItem> saved = saved();
        for (int i = 0; i < saved.size(); i++) {
            if (saved.get(i).isEnabled()) {
                expected.add(i + " " + Integer.parseInt(saved.get(i).getHour()) + ":" + Integer.parseInt(saved.get(i).getMinute()));
            }
        }
        for (ScheduledAlarm alarm : alarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The PendingIntent request code is compared with the reminder's index in the saved
            // list.
            actual.add(shadowOf(alarm.operation).getRequestCode() + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        // Alarm order is not fixed, so the strings are sorted. With at most five reminders every
        // index is one digit, so text order matches index order.
        Collections.sort(actual);
        assertEquals(expected, actual);
        return expected;
    }

    @Test
    public void remindersAreAddedEditedSwitchedAndDeletedWithMatchingAlarms() {
        openProfile();
        Time now = new Time();
        now.setToNow();
        // Saves the dialog's default time. It is checked against the current hour and minute.
        addReminder(-1, -1);
        assertEquals(1, saved().size());
        assertEquals(now.hour + ":" + now.minute, Integer.parseInt(saved().get(0).getHour()) + ":" + Integer.parseInt(saved().get(0).getMinute()));
        assertEquals(Arrays.asList(Weekday.values()), saved().get(0).getDates());
        armedTimes();

        // The hours are chosen to differ from the current hour, since a second reminder at a time
        // already set is refused.
        addReminder(now.hour == 23 ? 0 : 23, 30);
        addReminder(now.hour == 1 ? 2 : 1, 5);
        assertEquals(3, armedTimes().size());

        Dialog edit = showReminderDialog(row(0).findViewById(R.id.edit));
        assertTrue(((CheckBox) edit.findViewById(R.id.sun_cb)).isChecked());
        pickTime(edit, 20, 15);
        edit.findViewById(R.id.save).performClick();
        // The edited reminder must be re-armed at 20:15 without adding a fourth alarm.
        assertTrue(armedTimes().toString(), armedTimes().toString().contains(" 20:15"));
        assertEquals(3, armedTimes().size());

        CheckBox enabled = row(0).findViewById(R.id.remind_item_cb);
        // Sets the pressed state that a touch would leave while its click fires.
        enabled.setPressed(true);
        enabled.performClick();
        assertFalse(saved().get(0).isEnabled());
        assertEquals(2, armedTimes().size());
        enabled.performClick();
        assertEquals(3, armedTimes().size());

        // Deleting asks for confirmation. Each deletion removes one saved reminder and its alarm.
        row(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(2, saved().size());
        assertEquals(2, armedTimes().size());
        row(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(1, armedTimes().size());
    }

    @Test
    public void aTimeAlreadySetIsRefusedWithItsDialogAndNoWeekdayKeepsTheDialogOpen() {
        openProfile();
        addReminder(7, 30);
        // A duplicate time closes the add dialog and shows an alert with the time_repeated message
        // instead of saving.
        Dialog second = addReminder(7, 30);
        assertFalse(second.isShowing());
        assertEquals(main.getString(R.string.time_repeated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, saved().size());
        armedTimes();

        Dialog dialog = showReminderDialog(main.findViewById(R.id.add_reminder));
        pickTime(dialog, 8, 0);
        // Clearing all seven weekday boxes makes save keep the dialog open with a toast and store
        // nothing.
        for (int id : new int[] {R.id.sun_cb, R.id.mon_cb, R.id.tue_cb, R.id.wed_cb, R.id.thu_cb, R.id.fri_cb, R.id.sat_cb}) {
            ((CheckBox) dialog.findViewById(id)).setChecked(false);
        }
        dialog.findViewById(R.id.save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.select_at_least_one_weekday), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());
    }

    @Test
    public void theFifthReminderHidesTheAddButtonAndDeletingShowsItAgain() {
        openProfile();
        for (int i = 0; i < 4; i++) {
            addReminder(6 + i, 0);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_reminder).getVisibility());
        // The fifth reminder hides the add button as INVISIBLE. Deleting one shows it again.
        addReminder(12, 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.add_reminder).getVisibility());
        assertEquals(5, armedTimes().size());

        row(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_reminder).getVisibility());
        assertEquals(4, armedTimes().size());
    }

    @Test
    public void theAlertsSwitchCancelsAndArmsTheRemindersAndWhileOffSavingArmsNone() {
        openProfile();
        addReminder(6, 0);
        addReminder(7, 0);
        CheckBox alerts = main.findViewById(R.id.notification_check);
        assertTrue(alerts.isChecked());
        alerts.setPressed(true);
        // Turning alerts off cancels every alarm and stores false under "system_alert_status".
        alerts.performClick();
        assertTrue(alarms().isEmpty());
        assertFalse(prefs().getBoolean("system_alert_status", true));
        // A reminder saved while alerts are off is still stored but not armed. That is why turning
        // alerts back on arms three.
        addReminder(9, 10);
        assertTrue(alarms().isEmpty());
        alerts.performClick();
        assertEquals(3, armedTimes().size());
        assertTrue(prefs().getBoolean("system_alert_status", false));
    }

    @Test
    public void rowsOpenTheirScreensShareSendsTheStoreLinkAndFeedbackAnEmail() {
        openProfile();
        int[] rows = {R.id.about_layout, R.id.language_layout, R.id.voice_layout, R.id.test_layout, R.id.test_action_layout};
        Class<?>[] screens = {AboutActivity.class, LanguageActivity.class, VoiceActivity.class, TestActivity.class, TestActionActivity.class};
        // getNextStartedActivity takes intents from a queue, so each click is checked before the
        // next one.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.share_layout).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text embeds a Play Store link built from the app's package name.
        assertEquals(main.getString(R.string.share_text, "https://play.google.com/store/apps/details?id=" + main.getPackageName()),
                share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.feedback_layout).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.feedback_email), mail.getDataString());
    }
}
