package com.dravitro.workout.app.abs.model;

/**
 * One exercise of a day, read from the plan as "id&count type": "5&30s" is action 5 for 30
 * seconds, "3&12t" is action 3 done 12 times.
 */
public class Action {
    /** How long each frame of the image loop shows. */
    private static final int FRAME_DURATION_MS = 1000;

    private int id;
    private int count;
    private String type = "";
    private boolean imageAction;
    private int nameRes;
    private int tipRes;
    private String[] frames = new String[0];
    private float calories;

    /** An item that is not an exercise: the day's pager shows it as an ad page. */
    public Action() {
    }

    public Action(String item) {
        String[] parts = item.split("&");
        id = Integer.parseInt(parts[0]);
        count = Integer.parseInt(parts[1].substring(0, parts[1].length() - 1));
        type = parts[1].substring(parts[1].length() - 1);
        imageAction = true;
    }

    public int getId() {
        return id;
    }

    /** Seconds for type "s", times for type "t". */
    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public boolean isImageAction() {
        return imageAction;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getTipRes() {
        return tipRes;
    }

    public void setTipRes(int tipRes) {
        this.tipRes = tipRes;
    }

    /** The asset paths of the image loop's frames. */
    public String[] getFrames() {
        return frames;
    }

    public void setFrames(String[] frames) {
        this.frames = frames;
    }

    public int getFrameDuration() {
        return FRAME_DURATION_MS;
    }

    /** A timed action lasts its count; a counted one a run of the image loop per time. */
    public int getDurationSeconds() {
        if ("t".equalsIgnoreCase(type)) {
            return count * frames.length * FRAME_DURATION_MS / 1000;
        }
        return count;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }
}
