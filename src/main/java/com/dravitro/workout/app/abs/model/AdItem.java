package com.dravitro.workout.app.abs.model;

import java.util.ArrayList;

/**
 * A workout reminder: a 24-hour time of day as digit strings, the AM/PM label chosen with it,
 * whether it is on, and the weekdays it fires on. Sorting orders reminders by time of day.
 */
public class AdItem implements Comparable<AdItem> {

    /** In the order of Calendar.DAY_OF_WEEK, so a day's ordinal is DAY_OF_WEEK - 1. */
    public enum Weekday {
        Sun, Mon, Tue, Wed, Thu, Fri, Sat
    }

    private String hour;
    private String minute;
    private String amPm;
    private boolean enabled;
    private ArrayList<Weekday> dates = new ArrayList<Weekday>();

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getAmPm() {
        return amPm;
    }

    public void setAmPm(String amPm) {
        this.amPm = amPm;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<Weekday> getDates() {
        return dates;
    }

    public void setDates(ArrayList<Weekday> dates) {
        this.dates = dates;
    }

    /** Minutes since midnight. */
    private int minuteOfDay() {
        return Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
    }

    @Override
    public int compareTo(AdItem other) {
        return minuteOfDay() - other.minuteOfDay();
    }
}
