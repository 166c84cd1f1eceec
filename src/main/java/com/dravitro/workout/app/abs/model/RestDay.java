package com.dravitro.workout.app.abs.model;

/**
 * A day without actions.
 */
public class RestDay extends Course {
    private int restTextIndex;

    public RestDay(int dayNumber, int restTextIndex) {
        super(dayNumber);
        this.restTextIndex = restTextIndex;
    }

    @Override
    public boolean isDayItem() {
        return true;
    }

    @Override
    public boolean isRestDay() {
        return true;
    }

    /** Which rest text the day shows. */
    public int getRestTextIndex() {
        return restTextIndex;
    }
}
