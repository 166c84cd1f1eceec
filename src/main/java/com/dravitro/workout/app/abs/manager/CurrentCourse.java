package com.dravitro.workout.app.abs.manager;

/**
 * The course being trained and the course page shown in the plan list.
 */
public class CurrentCourse {
    public static int courseIndex;
    public static int selectedIndex;
}
