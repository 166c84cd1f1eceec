/*
 * Drives the ActionDataManager that getInstance returns. Marking actions done moves a day's
 * counters, and finishing the day unlocks the next one and feeds the totals. A saved rest day
 * counts as completed until the log table is cleared and resetData runs. Calorie values follow the
 * saved weight and gender once reloadPlans is called.
 */
package com.dravitro.workout.app.abs.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravitro.workout.app.abs.greedao.ActionEntity;
import com.dravitro.workout.app.abs.greedao.DaoMaster;
import com.dravitro.workout.app.abs.greedao.MySQLiteOpenHelper;
import com.dravitro.workout.app.abs.model.CourseDay;
import com.dravitro.workout.app.abs.model.CourseDay2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionDataManagerTest {
    private Application app;
    private ActionDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = ActionDataManager.getInstance(app);
    }

    @Test
    public void doingADaysActionsMovesProgressLockAndStatistics() {
        CourseDay course = manager.getCourseDay(0);
        CourseDay2 day = (CourseDay2) manager.getCourseDay(0, 0);
        assertTrue(day.isUnlocked());
        assertFalse(manager.getCourseDay(0, 1).isUnlocked());

        // The arguments after the action are course, day and action index. One done action moves
        // the day on to action 1 without finishing it or unlocking day 1.
        manager.markActionDone(day.getActions().get(0), 0, 0, 0);
        assertEquals(1, day.getCompletedCount());
        assertEquals(1, day.getCurrentActionIndex());
        assertFalse(day.isFinished());
        assertFalse(manager.getCourseDay(0, 1).isUnlocked());

        // Marks the remaining actions, from index 1; the day counts as finished only after the
        // last of them.
        for (int a = 1; a < day.getActionCount(); a++) {
            manager.markActionDone(day.getActions().get(a), 0, 0, a);
        }
        assertTrue(day.isFinished());
        assertEquals(1, course.getDaysCompleted());
        assertTrue(manager.getCourseDay(0, 1).isUnlocked());
        // The totals count one set per action and one training day, and add up the day's duration
        // and calories.
        assertEquals(day.getActionCount(), manager.getTotalSets());
        assertEquals(1, manager.getTrainingDays());
        assertEquals(day.getDuration(), manager.getTotalDuration());
        assertEquals(day.getCalories(), manager.getTotalCalories(), 0.01f);
    }

    @Test
    public void aRestedDayCountsUntilTheLogIsDeletedAndResetDataRuns() {
        CourseDay course = manager.getCourseDay(0);
        assertTrue(manager.getCourseDay(0, 3).isRestDay());
        // "training" holds the course, day and action index as comma-separated text. Here it
        // points past the rest day, and resetData is expected to set it back to 0,0,0.
        AppPreferences.getInstance(app).putString("training", "0,4,0");

        // Saving rest day 3 finishes it, unlocks day 4 and counts one completed day, but adds no
        // sets.
        manager.saveRestProgress(0, 3, 0);
        assertTrue(manager.getCourseDay(0, 3).isFinished());
        assertTrue(manager.getCourseDay(0, 4).isUnlocked());
        assertEquals(1, course.getDaysCompleted());
        assertEquals(0, manager.getTotalSets());

        // As the profile screen restarts the progress.
        new DaoMaster(new MySQLiteOpenHelper(app, "wo-action-log-db", null).getWritableDatabase())
                .newSession().deleteAll(ActionEntity.class);
        // The log rows are deleted first; resetData then brings days completed, day 4's lock and
        // the stored position back to the start.
        manager.resetData();
        assertEquals(0, manager.getCourseDay(0).getDaysCompleted());
        assertFalse(manager.getCourseDay(0, 4).isUnlocked());
        assertEquals("0,0,0", AppPreferences.getInstance(app).getString("training", ""));
    }

    @Test
    public void caloriesFollowTheSavedWeightAndGender() {
        AppPreferences preferences = AppPreferences.getInstance(app);
        preferences.putFloat("weight", 60f);
        preferences.putString("gender", "male");
        // reloadPlans is called after each preference change so that the calories are worked out
        // again.
        manager.reloadPlans();
        float light = manager.getAction(0, 0, 0).getCalories();

        preferences.putFloat("weight", 90f);
        manager.reloadPlans();
        float heavy = manager.getAction(0, 0, 0).getCalories();
        assertTrue(heavy > light);

        preferences.putString("gender", "female");
        manager.reloadPlans();
        assertTrue(manager.getAction(0, 0, 0).getCalories() < heavy);
    }
}
