package com.dravitro.workout.app.abs.manager;

import android.content.Context;

import com.dravitro.workout.app.abs.greedao.ActionEntity;
import com.dravitro.workout.app.abs.greedao.ActionEntityDao;
import com.dravitro.workout.app.abs.greedao.DaoMaster;
import com.dravitro.workout.app.abs.greedao.MySQLiteOpenHelper;
import com.dravitro.workout.app.abs.model.Action;
import com.dravitro.workout.app.abs.model.Course;
import com.dravitro.workout.app.abs.model.CourseDay;
import com.dravitro.workout.app.abs.model.CourseDay2;
import com.dravitro.workout.app.abs.model.RestDay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The courses of the plan file with each day's progress, and the action log they come from.
 * Every action done is a row of the log, and so is every rest day taken (action index -1).
 */
public class ActionDataManager {
    private static final String DATABASE_NAME = "wo-action-log-db";
    private static final String PLAN_FILE = "plans.txt";
    private static final int REST_TEXT_COUNT = 3;
    /** Kcal burnt per kg of body weight in an hour of these exercises (8 MET). */
    private static final float KCAL_PER_KG_HOUR = 8f;
    /** At the same weight women burn less. */
    private static final float FEMALE_FACTOR = 0.9f;

    private static ActionDataManager instance;

    private final Context context;
    private ArrayList<CourseDay> courses;
    private HashMap<Integer, Action> actionMap;
    private ActionEntityDao dao;

    private ActionDataManager(Context context) {
        this.context = context;
    }

    /** The manager of the running application. */
    public static synchronized ActionDataManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ActionDataManager(app);
        }
        return instance;
    }

    /** Builds the courses from the plan file, unless they are built already. */
    public synchronized void loadData(Context context) {
        if (courses == null) {
            reloadPlans();
        }
    }

    /** Opens the action log. */
    public synchronized void prepareData() {
        dao();
    }

    /**
     * Builds the courses afresh: calories from the saved weight and gender, progress from the
     * log.
     */
    public synchronized void reloadPlans() {
        ArrayList<ArrayList<String>> plan = readPlan(context);
        actionMap = new HashMap<Integer, Action>();
        courses = new ArrayList<CourseDay>();
        for (ArrayList<String> lines : plan) {
            ArrayList<Course> days = new ArrayList<Course>();
            for (String line : lines) {
                if (line.equals("rest")) {
                    days.add(new RestDay(days.size() + 1, days.size() % REST_TEXT_COUNT));
                    continue;
                }
                ArrayList<Action> actions = new ArrayList<Action>();
                for (String item : line.split(",")) {
                    Action action = new Action(item.trim());
                    Action known = actionMap.get(action.getId());
                    if (known == null) {
                        action.setNameRes(stringRes("action_name_", action.getId()));
                        action.setTipRes(getTipRes(action.getId()));
                        action.setFrames(ActionImageProvider.getInstance(context).getImages("" + action.getId()));
                        actionMap.put(action.getId(), action);
                    } else {
                        action.setNameRes(known.getNameRes());
                        action.setTipRes(known.getTipRes());
                        action.setFrames(known.getFrames());
                    }
                    action.setCalories(getCalories(action));
                    actions.add(action);
                }
                days.add(new CourseDay2(days.size() + 1, actions));
            }
            courses.add(new CourseDay(days));
        }
        applyProgress();
    }

    /** After the log was emptied: progress starts afresh, and training from the first day. */
    public synchronized void resetData() {
        AppPreferences.getInstance().putString("training", "0,0,0");
        reloadPlans();
    }

    public synchronized CourseDay getCourseDay(int courseIndex) {
        return courses().get(courseIndex);
    }

    public synchronized Course getCourseDay(int courseIndex, int dayIndex) {
        return getCourseDay(courseIndex).getDay(dayIndex);
    }

    public synchronized Action getAction(int courseIndex, int dayIndex, int actionIndex) {
        return ((CourseDay2) getCourseDay(courseIndex, dayIndex)).getActions().get(actionIndex);
    }

    /** Each action of the plan once, by id. */
    public synchronized HashMap<Integer, Action> getActionMap() {
        loadData(context);
        return actionMap;
    }

    /** Logs the action as done and moves the progress on. */
    public synchronized void markActionDone(Action action, int courseIndex, int dayIndex, int actionIndex) {
        dao().insert(new ActionEntity(null, courseIndex, dayIndex, actionIndex, action.getId(),
                action.getCalories(), action.getDurationSeconds(), System.currentTimeMillis()));
        applyProgress();
    }

    /** Logs the rest day as taken, with the rest text it showed. */
    public synchronized void saveRestProgress(int courseIndex, int dayIndex, int restTextIndex) {
        dao().insert(new ActionEntity(null, courseIndex, dayIndex, -1, restTextIndex, 0f, 0,
                System.currentTimeMillis()));
        applyProgress();
    }

    /** From the saved weight (kg, 60 by default) and gender. */
    public float getCalories(Action action) {
        AppPreferences preferences = AppPreferences.getInstance();
        float kcal = preferences.getFloat("weight", 60f) * KCAL_PER_KG_HOUR * action.getDurationSeconds() / 3600f;
        return "female".equals(preferences.getString("gender", "male")) ? kcal * FEMALE_FACTOR : kcal;
    }

    public int getDurationSeconds(Action action) {
        return action.getDurationSeconds();
    }

    public String getActionName(int actionId) {
        return context.getString(stringRes("action_name_", actionId));
    }

    public int getTipRes(int actionId) {
        return stringRes("action_tip_", actionId);
    }

    /** The steps, split by ";". */
    public int getInstructionResId(int actionId) {
        return stringRes("action_instruction_", actionId);
    }

    public int getDescriptionRes(int actionId) {
        return stringRes("action_description_", actionId);
    }

    public int getRestText(int restTextIndex) {
        return stringRes("rest_text_", restTextIndex);
    }

    /** Actions done. */
    public synchronized int getTotalSets() {
        return actionRows().size();
    }

    /** Dates on which actions were done. */
    public synchronized int getTrainingDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        HashSet<String> dates = new HashSet<String>();
        for (ActionEntity row : actionRows()) {
            dates.add(format.format(new Date(row.getTime())));
        }
        return dates.size();
    }

    public synchronized float getTotalCalories() {
        float calories = 0;
        for (ActionEntity row : actionRows()) {
            calories += row.getCalories();
        }
        return calories;
    }

    /** Seconds. */
    public synchronized long getTotalDuration() {
        long seconds = 0;
        for (ActionEntity row : actionRows()) {
            seconds += row.getDuration();
        }
        return seconds;
    }

    private ArrayList<CourseDay> courses() {
        loadData(context);
        return courses;
    }

    private ActionEntityDao dao() {
        if (dao == null) {
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context, DATABASE_NAME, null);
            dao = new DaoMaster(helper.getWritableDatabase()).newSession().getActionEntityDao();
        }
        return dao;
    }

    private List<ActionEntity> actionRows() {
        return dao().queryBuilder().where(ActionEntityDao.Properties.ActionIndex.ge(0)).list();
    }

    /**
     * Sets each day's progress from the log, on the day objects already handed out: a training
     * day is finished when all its actions are done, a rest day once taken, and a day is unlocked
     * when the day before it is finished (the first always).
     */
    private void applyProgress() {
        HashMap<String, HashSet<Integer>> done = new HashMap<String, HashSet<Integer>>();
        for (ActionEntity row : dao().loadAll()) {
            String key = row.getCourseIndex() + "," + row.getDayIndex();
            if (!done.containsKey(key)) {
                done.put(key, new HashSet<Integer>());
            }
            done.get(key).add(row.getActionIndex());
        }
        for (int c = 0; c < courses().size(); c++) {
            ArrayList<Course> days = courses.get(c).getDays();
            for (int d = 0; d < days.size(); d++) {
                HashSet<Integer> indexes = done.get(c + "," + d);
                Course day = days.get(d);
                if (day instanceof CourseDay2) {
                    CourseDay2 training = (CourseDay2) day;
                    int next = 0;
                    for (int index : indexes == null ? new HashSet<Integer>() : indexes) {
                        next = Math.max(next, index + 1);
                    }
                    training.setCompletedCount(indexes == null ? 0 : indexes.size());
                    training.setCurrentActionIndex(next);
                    training.setFinished(training.getCompletedCount() >= training.getActionCount());
                } else {
                    day.setFinished(indexes != null);
                }
                day.setUnlocked(d == 0 || days.get(d - 1).isFinished());
            }
        }
    }

    private int stringRes(String prefix, int index) {
        return context.getResources().getIdentifier(prefix + index, "string", context.getPackageName());
    }

    /** For each course, its day lines. */
    private static ArrayList<ArrayList<String>> readPlan(Context context) {
        ArrayList<ArrayList<String>> plan = new ArrayList<ArrayList<String>>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(PLAN_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.equals("course")) {
                    plan.add(new ArrayList<String>());
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    plan.get(plan.size() - 1).add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return plan;
    }
}
