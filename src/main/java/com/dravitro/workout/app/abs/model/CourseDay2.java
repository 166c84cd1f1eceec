package com.dravitro.workout.app.abs.model;

import java.util.ArrayList;

/**
 * A training day: its actions and how far the log says they are done.
 */
public class CourseDay2 extends Course {
    private ArrayList<Action> actions;
    private int completedCount;
    private int currentActionIndex;

    public CourseDay2(int dayNumber, ArrayList<Action> actions) {
        super(dayNumber);
        this.actions = actions;
    }

    @Override
    public boolean isDayItem() {
        return true;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public int getActionCount() {
        return actions.size();
    }

    /** How many of the day's actions are done. */
    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    /** The action to continue from: the one after the last done, 0 when none is done. */
    public int getCurrentActionIndex() {
        return currentActionIndex;
    }

    public void setCurrentActionIndex(int currentActionIndex) {
        this.currentActionIndex = currentActionIndex;
    }

    /** The day's length in seconds. */
    public int getDuration() {
        int seconds = 0;
        for (Action action : actions) {
            seconds += action.getDurationSeconds();
        }
        return seconds;
    }

    public float getCalories() {
        float calories = 0;
        for (Action action : actions) {
            calories += action.getCalories();
        }
        return calories;
    }
}
