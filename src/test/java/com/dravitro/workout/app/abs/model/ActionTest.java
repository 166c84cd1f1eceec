/*
 * Checks that "5&30s" splits into id 5, count 30 and type "s", and that a count of 30 with type
 * "s" lasts 30 seconds.
 */
package com.dravitro.workout.app.abs.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    @Test
    public void parsesIdCountAndType() {
        Action action = new Action("5&30s");
        assertEquals(5, action.getId());
        assertEquals(30, action.getCount());
        assertEquals("s", action.getType());
        assertEquals(30, action.getDurationSeconds());
    }
}
