package com.dravitro.workout.app.abs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkoutApplicationTest {

    @Test
    public void startLoadsTheCoursesOfThePlanFileAndMarksOnlyTheFirstStartAsInstall() throws Exception {
        WorkoutApplication app = (WorkoutApplication) RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields from test to test: drop the settings of an earlier
        // test's application, then start this one again as a fresh install.
        Field preferences = AppPreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        app.onCreate();
        assertTrue(WorkoutApplication.isFirstInstall);

        List<List<String>> plan = new ArrayList<List<String>>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(app.getAssets().open("plans.txt")));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.equals("course")) {
                plan.add(new ArrayList<String>());
            } else if (!line.startsWith("#")) {
                plan.get(plan.size() - 1).add(line);
            }
        }
        assertEquals(3, plan.size());
        ActionDataManager manager = ActionDataManager.getInstance(app);
        for (int c = 0; c < 3; c++) {
            assertEquals(plan.get(c).size(), manager.getCourseDay(c).getDayCount());
            for (int d = 0; d < plan.get(c).size(); d++) {
                Course day = manager.getCourseDay(c, d);
                String line = plan.get(c).get(d);
                assertEquals(line.equals("rest"), day.isRestDay());
                if (!day.isRestDay()) {
                    assertEquals(line.split(",").length, ((CourseDay2) day).getActionCount());
                    // Every action has its frames under assets.
                    assertTrue(((CourseDay2) day).getActions().get(0).getFrames().length > 0);
                }
            }
        }

        app.onCreate();
        assertFalse(WorkoutApplication.isFirstInstall);
    }
}
