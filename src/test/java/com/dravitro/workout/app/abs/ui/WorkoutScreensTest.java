/*
 * Drives the day's action pager, the action detail screen, the workout run and the pause screen as
 * real activities, checking what each one shows and which screen and extras it starts next.
 * Progress is set up through the shared ActionDataManager before a screen opens. The saved
 * position is read back from the "training" preference as course, day and action indices joined by
 * commas. The Choreographer is paused before each test, so bars and pagers move only when step
 * advances the main looper's clock. The workout's countdown ticks come from another thread, so
 * waitWhileShown also sleeps in real time.
 */
package com.dravitro.workout.app.abs.ui;

import static com.dravitro.workout.app.abs.ui.PlanScreensTest.started;
import static com.dravitro.workout.app.abs.ui.PlanScreensTest.text;
import static com.dravitro.workout.app.abs.ui.ScreensOpenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.workout.app.abs.dialog.ResultDialog;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.imtiyu.imty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** A day's actions, the action detail, the workout run and the pause screen. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutScreensTest {
    /**
     * Application-wide singletons that the screens read; tests write progress through data and
     * check what the screens store in preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = AppPreferences.getInstance(app);
    private final ActionDataManager data = ActionDataManager.getInstance(app);

    @Before
    public void stepTheBarsByHand() {
        // With frames paused, an animation moves only when step advances the looper, so timed
        // checks such as five seconds into a ring land on known frames.
        ShadowChoreographer.setPaused(true);
    }

    private static void click(ExerciseActivity workout, int id) {
        workout.findViewById(id).performClick();
    }

    /** Moves the bars' clock on frame by frame. */
    private static void step(long ms) {
        // Each pass is one 16 ms frame, so the total rounds up to a whole frame: step(1500) runs
        // 94 passes, which is 1504 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Waits in real time while the timer thread's ticks reach the UI; returns the texts shown. */
    private static List<String> waitWhileShown(TextView view, boolean untilGone) throws InterruptedException {
        List<String> shown = new ArrayList<String>();
        // At most 400 passes of a 20 ms sleep, so at least 8 s of real time. The loop runs while
        // the view stays visible, or, when untilGone is false, only until the first text is
        // caught.
        for (int i = 0; i < 400 && (untilGone ? view.getVisibility() == View.VISIBLE : shown.isEmpty()); i++) {
            Thread.sleep(20);
            step(16); // a post from another thread runs once the clock moves
            String now = view.getText().toString();
            // A text is kept only if the view is visible, the text is non-empty and it differs
            // from the last kept one, so a value seen on several polls counts once: polls of "3",
            // "3", "2" give ["3", "2"].
            if (view.getVisibility() == View.VISIBLE && now.length() > 0
                    && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                shown.add(now);
            }
        }
        return shown;
    }

    private static String kcal(float calories) {
        // The English locale fixes the decimal point, so 12.5f becomes "12.5 kcal" whatever the
        // device locale.
        return String.format(Locale.ENGLISH, "%.1f kcal", calories);
    }

    @Test
    public void actionPagesShowEachActionAndContinueFromTheSavedOne() {
        // With actions 0 and 1 of course 0, day 1 done, action 2 is the one to continue from; the
        // pager labels it one-based, as "3 of 5".
        for (int a = 0; a < 2; a++) {
            data.markActionDone(data.getAction(0, 1, a), 0, 1, a);
        }
        ActionActivity day = open(ActionActivity.class, 0, 1, 2);
        step(16); // lays the pager out
        ViewPager pager = day.findViewById(R.id.viewpager);
        assertEquals(5, pager.getChildCount());
        assertEquals("3 of 5", text(day, R.id.current_total));
        // Each page's instruction button starts the detail screen. The action_index in that intent
        // picks the action whose calories, minutes and image the page must show, so the check does
        // not depend on the order in which the pager holds its pages.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            page.findViewById(R.id.instruction_btn).performClick();
            Intent detail = started(day, DetailActivity.class);
            Action action = data.getAction(0, 1, detail.getIntExtra("action_index", -1));
            assertEquals(kcal(action.getCalories()), text(page, R.id.calories));
            // Minutes are shown with one decimal: 30 seconds shows as "0.5 min".
            assertEquals(String.format(Locale.ENGLISH, "%.1f min", action.getDurationSeconds() / 60f), text(page, R.id.time));
            assertNotNull(((ImageView) page.findViewById(R.id.action_image)).getDrawable());
        }
        pager.setCurrentItem(4);
        assertEquals("5 of 5", text(day, R.id.current_total));
        assertEquals(app.getString(data.getAction(0, 1, 4).getNameRes()), text(day, R.id.action_name));

        TextView start = day.findViewById(R.id.start_program);
        // The button reads continue_training because the day has actions done. It starts the
        // workout at the saved action 2, not at the page in view.
        assertEquals(app.getString(R.string.continue_training), start.getText().toString());
        start.performClick();
        assertEquals(2, started(day, ExerciseActivity.class).getIntExtra("action_index", -1));
    }

    @Test
    public void pagesAfterAnAdPageNameTheirOwnAction() {
        ((CourseDay2) data.getCourseDay(0, 1)).getActions().add(1, new Action());
        ActionActivity day = open(ActionActivity.class, 0, 1, 0);
        step(16);
        ((ViewPager) day.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(app.getString(data.getAction(0, 1, 2).getNameRes()), text(day, R.id.action_name));
    }

    @Test
    public void detailShowsNumberedStepsAndStartsButOnlyInformsFromTheWorkout() {
        data.markActionDone(data.getAction(0, 0, 0), 0, 0, 0);
        DetailActivity detail = open(DetailActivity.class, 0, 0, 1);
        Action action = data.getAction(0, 0, 1);
        assertNotNull(((ImageView) detail.findViewById(R.id.exercise_image)).getDrawable());
        ListView steps = detail.findViewById(R.id.instruction);
        // The instruction string is split on ';' into one row per step, and row titles count from
        // one, so row 1 is "Step 2".
        assertEquals(app.getString(data.getInstructionResId(action.getId())).split(";").length, steps.getAdapter().getCount());
        assertEquals("Step 2", text(steps.getAdapter().getView(1, null, steps), R.id.step_title));
        assertEquals(kcal(action.getCalories()), text(detail, R.id.calories));
        assertEquals(String.format(Locale.ENGLISH, "%.1f min", action.getDurationSeconds() / 60f), text(detail, R.id.time));
        TextView start = detail.findViewById(R.id.start_training_button);
        assertEquals(app.getString(R.string.continue_training), start.getText().toString());
        start.performClick();
        // Starting from the detail screen passes its own action index to the workout and closes
        // the detail screen.
        assertEquals(1, started(detail, ExerciseActivity.class).getIntExtra("action_index", -1));
        assertTrue(detail.isFinishing());

        ExerciseActivity workout = open(ExerciseActivity.class, 0, 0, 1);
        click(workout, R.id.instruction_btn);
        // A detail screen opened from the running workout hides its start button, so it only
        // informs.
        detail = Robolectric.buildActivity(DetailActivity.class, started(workout, DetailActivity.class)).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.start_training_button).getVisibility());
        workout.finish(); // stops its countdown
    }

    @Test
    public void workoutRunsTheDayWithRestsSkipsPauseAndResult() throws InterruptedException {
        MainActivity.initLocaleListener(app);
        Intent intent = new Intent(app, ExerciseActivity.class).putExtra("course_index", 0)
                .putExtra("day_index", 0).putExtra("action_index", 3);
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        ExerciseActivity workout = controller.get();
        // The prepare countdown is caught until it hides: three, two, one and GO, each once.
        assertEquals(Arrays.asList("3", "2", "1", "GO"), waitWhileShown((TextView) workout.findViewById(R.id.prepare_countdown_tv), true));

        // Action 3 is counted: the line bar, "X 10" and its spoken name, count and unit.
        Action counted = data.getAction(0, 0, 3);
        assertEquals(View.VISIBLE, workout.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("X 10", text(workout, R.id.total_times));
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // The spoken line joins the name, the count and the unit with no spaces between them.
        assertTrue(spoken.contains(app.getString(counted.getNameRes()) + "10" + app.getString(R.string.times)));
        step(1500);
        // The sound pool sits in private fields, so it is reached by reflection; 1.5 s of frames
        // must have played the tick at least once.
        Object sounds = ReflectionHelpers.getField(workout, "countDownSound");
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "soundPool")).wasResourcePlayed(R.raw.td_tick));

        // A first press forward on a counted action only shows the encouraging toast and stays on
        // action 4 of 5, which is index 3 shown one-based.
        click(workout, R.id.forword_button);
        assertEquals(app.getString(R.string.insist_not_to_give), ShadowToast.getTextOfLatestToast());
        assertEquals("4/5", text(workout, R.id.act_index));
        // A second press marks the action done, saves the next index 4 and opens a 30-second rest.
        click(workout, R.id.forword_button);
        assertEquals(1, ((CourseDay2) data.getCourseDay(0, 0)).getCompletedCount());
        assertEquals("0,0,4", preferences.getString("training", ""));
        assertEquals(View.VISIBLE, workout.findViewById(R.id.rest_layout).getVisibility());
        // untilGone is false here, so only the rest's first text is taken before the wait ends.
        assertEquals(Arrays.asList("00:30"), waitWhileShown((TextView) workout.findViewById(R.id.count_down_tv), false));
        click(workout, R.id.skip_layout);
        assertEquals("5/5", text(workout, R.id.act_index));
        assertEquals(View.VISIBLE, workout.findViewById(R.id.cc_progress_coursing).getVisibility());

        // Back goes to action 3 through a rest; forward then skips at once.
        click(workout, R.id.backword_button);
        assertEquals(app.getString(counted.getNameRes()), text(workout.findViewById(R.id.rest_layout), R.id.next_action_name));
        click(workout, R.id.skip_layout);
        assertEquals("4/5", text(workout, R.id.act_index));
        click(workout, R.id.forword_button);
        click(workout, R.id.skip_layout);

        // Action 4 is timed on the ring (20 s): pausing after 5 s leaves 15 s when it resumes.
        step(5000);
        // Pausing starts the pause screen for a result and passes the current action index 4.
        click(workout, R.id.pause_button);
        Intent pause = shadowOf(workout).getNextStartedActivityForResult().intent;
        assertEquals(SuspendActivity.class.getName(), pause.getComponent().getClassName());
        assertEquals(4, pause.getIntExtra("action_index", -1));
        // Leaving and returning to the workout must resume the ring where it stopped; 15.5 s then
        // covers the 15 s left plus a margin.
        controller.pause().resume();
        step(15500);
        // Finishing the day's last action shows the result dialog, records the first finished day,
        // counts two actions done and saves course 0, day 1, action 0 as the next position.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResultDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(preferences.getBoolean("already_finish_one_day_course", false));
        assertEquals(2, ((CourseDay2) data.getCourseDay(0, 0)).getCompletedCount());
        assertEquals("0,1,0", preferences.getString("training", ""));
    }

    @Test
    public void afterACoursesLastDayTheNextCourseStarts() throws InterruptedException {
        // Completing action 8 of course 2, day 29 takes two forward presses, as the first only
        // warns; the next position saved is course 0, day 0, action 0.
        ExerciseActivity workout = open(ExerciseActivity.class, 2, 29, 8);
        waitWhileShown((TextView) workout.findViewById(R.id.prepare_countdown_tv), true);
        click(workout, R.id.forword_button);
        click(workout, R.id.forword_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResultDialog);
        assertEquals("0,0,0", preferences.getString("training", ""));
    }

    @Test
    public void backAsksToExitAndExitReopensTheDayAtTheFirstActionNotDone() {
        for (int a = 0; a < 2; a++) {
            data.markActionDone(data.getAction(0, 1, a), 0, 1, a);
        }
        ExerciseActivity workout = open(ExerciseActivity.class, 0, 1, 2);
        // Back shows an exit dialog. Its negative button leaves the workout, saves the first
        // action not done (2) and reopens the day's list at that action.
        workout.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("0,1,2", preferences.getString("training", ""));
        Intent list = started(workout, ActionActivity.class);
        assertEquals(1, list.getIntExtra("day_index", -1));
        assertEquals(2, list.getIntExtra("action_index", -1));
        assertTrue(workout.isFinishing());

        // The reopened list also continues from action 2.
        ActionActivity day = Robolectric.buildActivity(ActionActivity.class, list).setup().get();
        step(16);
        day.findViewById(R.id.start_program).performClick();
        assertEquals(2, started(day, ExerciseActivity.class).getIntExtra("action_index", -1));
    }

    @Test
    public void pauseScreenShowsTheActionAndGoReturns99() {
        // The pause screen shows the action's name and its count with the reps unit.
        SuspendActivity pause = open(SuspendActivity.class, 0, 0, 0);
        assertEquals(app.getString(data.getAction(0, 0, 0).getNameRes()), text(pause, R.id.action_name));
        assertEquals("10 " + app.getString(R.string.reps), text(pause, R.id.action_cnt));
        // The go image returns result code 99 and closes the pause screen.
        pause.findViewById(R.id.go_image).performClick();
        assertEquals(99, shadowOf(pause).getResultCode());
        assertTrue(pause.isFinishing());
    }
}
