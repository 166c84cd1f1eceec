/*
 * One greenDAO-mapped row of the action log. The full constructor builds a row for insertion, and
 * the no-argument one gives an empty row. Each column is read and written through a plain getter
 * and setter.
 */
package com.dravitro.workout.app.abs.greedao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One row of the action log: an action done (actionIndex from 0) or a rest day taken
 * (actionIndex -1, actionId the rest text shown).
 */
@Entity
public class ActionEntity {
    /**
     * The id is null on insert, so the database assigns the next key; ActionDataManager always
     * passes null.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * courseIndex and dayIndex are the 0-based positions in the plan.
     * ActionDataManager.applyProgress joins them as "course,day" to find a day's rows.
     */
    private int courseIndex;
    private int dayIndex;
    private int actionIndex;
    /**
     * For a done action this is the Action id. For a rest row it holds the rest text index
     * instead.
     */
    private int actionId;
    /**
     * Calories are stored as computed when the row was logged, so a later change of weight or
     * gender leaves old rows and their totals unchanged.
     */
    private float calories;
    /** Seconds. */
    private int duration;
    /** When it was done, in milliseconds. */
    private long time;

    /**
     * The arguments follow the column order; callers pass a null id so a new key is generated.
     */
    public ActionEntity(Long id, int courseIndex, int dayIndex, int actionIndex, int actionId,
            float calories, int duration, long time) {
        this.id = id;
        this.courseIndex = courseIndex;
        this.dayIndex = dayIndex;
        this.actionIndex = actionIndex;
        this.actionId = actionId;
        this.calories = calories;
        this.duration = duration;
        this.time = time;
    }

    public ActionEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCourseIndex() {
        return this.courseIndex;
    }

    public void setCourseIndex(int courseIndex) {
        this.courseIndex = courseIndex;
    }

    public int getDayIndex() {
        return this.dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getActionIndex() {
        return this.actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    public int getActionId() {
        return this.actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public float getCalories() {
        return this.calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
