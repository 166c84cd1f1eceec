package com.dravitro.workout.app.abs.model;

/**
 * One row of a course's day list: a day with actions (CourseDay2), a rest day (RestDay), or, as a
 * plain Course, an ad row.
 */
public class Course {
    private int dayNumber;
    private boolean unlocked;
    private boolean finished;

    public Course() {
    }

    public Course(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    /** The day's number as shown, counted from 1. */
    public int getDayNumber() {
        return dayNumber;
    }

    /** False for the plain ad row. */
    public boolean isDayItem() {
        return false;
    }

    public boolean isRestDay() {
        return false;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /** All the day's actions are done, or the rest day was taken. */
    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
