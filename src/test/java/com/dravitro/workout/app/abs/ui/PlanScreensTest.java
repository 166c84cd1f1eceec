/*
 * Drives the screens through Robolectric activity controllers and shadows. The ActionDataManager
 * and AppPreferences singletons hold the state shared between screens. The helpers log actions as
 * done through the manager. Each test then builds a screen, taps its views, and checks the stored
 * preferences and the intent the screen started next. started and text are package-level helpers,
 * and open is taken from ScreensOpenTest.
 */
package com.dravitro.workout.app.abs.ui;

import static com.dravitro.workout.app.abs.ui.ScreensOpenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.model.RestDay;
import com.dravitro.workout.app.abs.view.CustomCircleProgressBar;
import com.imtiyu.imty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Splash, information form, home, plan list, plan detail and rest day, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class PlanScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = AppPreferences.getInstance(app);
    private final ActionDataManager data = ActionDataManager.getInstance(app);

    /** The intent the screen sent last, which must open the given screen. */
    static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // start. If the screen started nothing, the null intent makes the check below throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Logs the first n actions of a day as done. */
    private void doActions(int course, int day, int n) {
        for (int a = 0; a < n; a++) {
            data.markActionDone(data.getAction(course, day, a), course, day, a);
        }
    }

    private void doDay(int course, int day) {
        // Marks every action of the day as done, which finishes the day.
        doActions(course, day, ((CourseDay2) data.getCourseDay(course, day)).getActionCount());
    }

    @Test
    public void splashAsksConsentOnceThenCountsStartsAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Declining consent ends the splash and leaves the consent flag false, so the next launch
        // asks again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(preferences.getBoolean("cn_privacy_service_agreeable", false));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting consent on this launch leads to the information form, not to home.
        started(splash, SetInformationActivity.class);
        assertTrue(preferences.getBoolean("cn_privacy_service_agreeable", false));

        for (int start = 1; start <= 2; start++) {
            // Leaving within the two seconds takes the jump back; coming back posts it once again.
            ActivityController<SplashActivity> launch = Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            launch.pause();
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(launch.get()).peekNextStartedActivity());
            launch.resume();
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            started(launch.get(), MainActivity.class);
            assertNull(shadowOf(launch.get()).peekNextStartedActivity());
            assertEquals(start, preferences.getInt("start_times", 0));
        }
    }

    @Test
    public void infoFormSavesOnlyAWeightFrom30To200AndBackRestoresTheDefaults() {
        ActivityController<SetInformationActivity> form = Robolectric.buildActivity(SetInformationActivity.class).setup();
        EditText weight = form.get().findViewById(R.id.input_weight);
        View save = form.get().findViewById(R.id.save);
        // 29.9 and 200.1 lie just outside 30 to 200, and "" and "." are not numbers. Each of them
        // keeps save unclickable and shows the tip.
        for (String bad : new String[]{"29.9", "200.1", "", "."}) {
            weight.setText(bad);
            assertFalse(bad, save.isClickable());
            assertEquals(bad, View.VISIBLE, form.get().findViewById(R.id.tip).getVisibility());
        }
        weight.setText("72.5");
        assertTrue(save.isClickable());
        ((RadioButton) form.get().findViewById(R.id.female_button)).setChecked(true);
        // The calories are read before saving, while the defaults of 60 kg and male still hold.
        float kcal60 = data.getAction(0, 0, 1).getCalories();
        save.performClick();
        assertEquals(72.5f, preferences.getFloat("weight", 0), 0f);
        assertEquals("female", preferences.getString("gender", ""));
        // After saving, the calories scale by weight over 60 and by 0.9 for female: 10 kcal
        // becomes 10 × 72.5 / 60 × 0.9 ≈ 10.88.
        assertEquals(kcal60 * 72.5f / 60 * 0.9f, data.getAction(0, 0, 1).getCalories(), 0.01f);
        started(form.get(), MainActivity.class);

        form = Robolectric.buildActivity(SetInformationActivity.class).setup();
        ((EditText) form.get().findViewById(R.id.input_weight)).setText("90");
        // Back without saving puts the defaults of 60 kg and male back, and the calories with
        // them, even after 72.5 and female were saved.
        form.get().onBackPressed();
        assertEquals(60f, preferences.getFloat("weight", 0), 0f);
        assertEquals("male", preferences.getString("gender", ""));
        assertEquals(kcal60, data.getAction(0, 0, 1).getCalories(), 0.01f);
    }

    @Test
    public void homeCountsLaunchesSwapsTabsOpensTrainingAndAsksToExit() {
        SystemClock.setCurrentTimeMillis(40L * 24 * 3600 * 1000); // in February: not day 0, the stored default
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // A second home launch on the same clock day: open_days stays at 1 while
        // one_day_open_times reaches 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, preferences.getInt("open_days", 0));
        assertEquals(2, preferences.getInt("one_day_open_times", 0));

        ShadowLooper.idleMainLooper();
        // An array, so the anonymous callback can increment the count.
        final int[] created = {0};
        // With false, only fragments of this manager are counted, not fragments nested inside
        // them.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                created[0]++;
            }
        }, false);
        main.findViewById(R.id.profile_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof ProfileFragment);
        main.onBackPressed(); // from another tab, back returns to one new plan list
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PlanListFragment);
        // Two fragments were created: the profile and the new plan list.
        assertEquals(2, created[0]);

        // Day 3 of course 0 is a rest day, so the training button opens RestActivity for it.
        preferences.putString("training", "0,3,0");
        main.findViewById(R.id.trainning_button).performClick();
        assertEquals(3, started(main, RestActivity.class).getIntExtra("day_index", 0));
        // A full stop and restart: the count staying at 2 shows the plan list was not rebuilt, and
        // the plan tab stays checked.
        home.pause().stop().restart().start().resume(); // back from training: the plan list stays
        ShadowLooper.idleMainLooper();
        assertEquals(2, created[0]);
        assertTrue(((RadioButton) main.findViewById(R.id.abs_plan_button)).isChecked());

        // A launch with "remind_action" goes to ActionActivity at the stored course 1 and action
        // 4, after a short delay that the 50 ms idle covers.
        preferences.putString("training", "1,2,4");
        Intent remind = new Intent(app, MainActivity.class).setAction("remind_action");
        Activity reminded = Robolectric.buildActivity(MainActivity.class, remind).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Intent actions = started(reminded, ActionActivity.class);
        assertEquals(1, actions.getIntExtra("course_index", 0));
        assertEquals(4, actions.getIntExtra("action_index", 0));

        main.onBackPressed();
        // Back on home shows an exit dialog, and its exit button finishes the screen.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void planListShowsEachCourseWithProgressAndReturnsToTheStartedPage() {
        // Finishing day 0 of course 1 shows 1/30 on that course's page and 0/30 on the others.
        doDay(1, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        String[] titles = app.getResources().getStringArray(R.array.course_titles);
        String[] descriptions = app.getResources().getStringArray(R.array.course_descriptions);
        View[] pages = new View[3];
        // The pager's children are not in course order, so each page is placed by matching its
        // title against course_titles.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            pages[Arrays.asList(titles).indexOf(text(page, R.id.plan_title))] = page;
        }
        for (int c = 0; c < 3; c++) {
            assertEquals(descriptions[c], text(pages[c], R.id.plan_description));
            assertEquals((c == 1 ? 1 : 0) + "/30", text(pages[c], R.id.current_id));
        }
        // The second star is yellow on the third course's page and gray on the second's.
        assertEquals(R.drawable.ic_star_yellow_24dp, star(pages[2]));
        assertEquals(R.drawable.ic_star_gray_24dp, star(pages[1]));

        pages[2].findViewById(R.id.start_training_button).performClick();
        assertEquals(2, started(main.get(), PlanDetailActivity.class).getIntExtra("course_index", 0));
        // After returning, the pager shows the page of the course that was started.
        main.pause().resume();
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * The resource id that the second star's drawable was made from.
     */
    private static int star(View page) {
        return shadowOf(((ImageView) page.findViewById(R.id.star_two)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the row's view through the adapter and reads the progress of its circle.
     */
    private static float ring(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((CustomCircleProgressBar) view.findViewById(R.id.progress_bar)).getProgress();
    }

    @Test
    public void planDetailShowsDayProgressAndOpensOnlyUnlockedDays() {
        doDay(0, 0);
        doDay(0, 1);
        doActions(0, 2, 2);
        PlanDetailActivity plan = open(PlanDetailActivity.class, 0, 0, 0);
        ListView days = plan.findViewById(R.id.courses_lv);
        // There are 31 rows, and row r shows day r - 1. Row 1 is day 0 at 100%, row 3 is day 2 at
        // 40% from two of its actions, row 4 is rest day 3 and row 5 is an untouched day.
        assertEquals(31, days.getAdapter().getCount());
        assertEquals(100f, ring(days, 1), 0f);
        assertEquals(1, days.getAdapter().getItemViewType(2));
        assertEquals(40f, ring(days, 3), 0f);
        assertEquals(0f, ring(days, 5), 0f);
        View rest = days.getAdapter().getView(4, null, days);
        assertEquals(View.VISIBLE, rest.findViewById(R.id.rest_layout).getVisibility());
        assertEquals(View.GONE, rest.findViewById(R.id.exercise_layout).getVisibility());

        days.performItemClick(null, 4, 4); // the rest day after the unfinished day is locked
        assertNull(shadowOf(plan).getNextStartedActivity());
        // Row 3 opens day 2 at action 2, the first one not done.
        days.performItemClick(null, 3, 3);
        Intent actions = started(plan, ActionActivity.class);
        assertEquals(2, actions.getIntExtra("day_index", 0));
        assertEquals(2, actions.getIntExtra("action_index", 0));
        days.performItemClick(null, 1, 1); // a finished day starts again
        // The default of -1 makes a missing extra fail the check.
        assertEquals(0, shadowOf(plan).getNextStartedActivity().getIntExtra("action_index", -1));

        // Logs actions 0 to 4 of day 2, after which the tap on row 4 opens rest day 3.
        doActions(0, 2, 5);
        days.performItemClick(null, 4, 4);
        assertEquals(3, started(plan, RestActivity.class).getIntExtra("day_index", 0));
    }

    @Test
    public void aPlanBuiltWithoutTheExtraRowOpensTheTappedRowsOwnDay() {
        // The screen is opened before any day is done; its row 3 then opens day 3 itself, with no
        // shift of one.
        PlanDetailActivity plan = open(PlanDetailActivity.class, 0, 0, 0);
        for (int day = 0; day < 3; day++) {
            doDay(0, day);
        }
        ListView days = plan.findViewById(R.id.courses_lv);
        days.performItemClick(null, 3, 3);
        assertEquals(3, started(plan, RestActivity.class).getIntExtra("day_index", 0));
    }

    @Test
    public void restDayIsMarkedAndTheNextDayIsStoredAndReopenedFromHome() {
        Intent intent = new Intent(app, RestActivity.class).putExtra("course_index", 0)
                .putExtra("day_index", 3).putExtra("from_extra", "MainActivity");
        RestActivity rest = Robolectric.buildActivity(RestActivity.class, intent).setup().get();
        assertTrue(text(rest, R.id.rest_tv).length() > 0);
        // reloadPlans makes the manager read again the rest the screen saved.
        data.reloadPlans();
        assertTrue(data.getCourseDay(0, 3).isFinished());
        // Opening rest day 3 stores the next day, 4, at action 0.
        assertEquals("0,4,0", preferences.getString("training", ""));
        rest.onBackPressed();
        // Back from a rest opened from home goes to the plan detail at the stored next day.
        assertEquals(4, started(rest, PlanDetailActivity.class).getIntExtra("day_index", 0));
        assertTrue(rest.isFinishing());
    }

    @Test
    public void restOnTheLastDayOfACourseStoresTheNextCoursesFirstDay() {
        // Course 1 gets an extra RestDay, so opening day 30 as its last day stores the first day
        // of course 2.
        data.getCourseDay(1).getDays().add(new RestDay(31, 0));
        open(RestActivity.class, 1, 30, 0);
        assertEquals("2,0,0", preferences.getString("training", ""));
    }
}
