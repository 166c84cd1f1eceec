package com.dravitro.workout.app.abs.model;

import java.util.ArrayList;

/**
 * One course: its days in order, each a CourseDay2 or a RestDay.
 */
public class CourseDay {
    private ArrayList<Course> days;
    private int currentDay;

    public CourseDay(ArrayList<Course> days) {
        this.days = days;
    }

    public ArrayList<Course> getDays() {
        return days;
    }

    public Course getDay(int index) {
        return days.get(index);
    }

    public int getDayCount() {
        return days.size();
    }

    public int getDaysCompleted() {
        int completed = 0;
        for (Course day : days) {
            if (day.isFinished()) {
                completed++;
            }
        }
        return completed;
    }

    /** The day being trained, -1 past the last. */
    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }
}
