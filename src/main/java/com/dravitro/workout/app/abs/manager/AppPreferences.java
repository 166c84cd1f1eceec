package com.dravitro.workout.app.abs.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, kept in one SharedPreferences file.
 */
public class AppPreferences {
    private static final String FILE_NAME = "workout_preferences";
    private static final String KEY_LANGUAGE = "language_json";
    private static final String KEY_RATE_DISABLED = "rate_dialog_disabled";

    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // In Application.attachBaseContext the base context has no application context yet.
        Context app = context.getApplicationContext();
        preferences = (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
    }

    public static AppPreferences getInstance(Context context) {
        init(context);
        return instance;
    }

    /** The instance made by init or getInstance(Context). */
    public static AppPreferences getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public boolean isRateDialogDisabled() {
        return getBoolean(KEY_RATE_DISABLED, false);
    }

    /** The chosen language as JSON {"language","country"}, or "" while none is chosen. */
    public String getLanguageJson() {
        return getString(KEY_LANGUAGE, "");
    }

    public void setLanguageJson(String json) {
        putString(KEY_LANGUAGE, json);
    }
}
