package com.dravitro.workout.app.abs.speech;

import com.dravitro.workout.app.abs.manager.AppPreferences;

/**
 * The chosen speech engine and the speed and tone bars, kept in AppPreferences. A progress
 * of 10 is the engine's normal rate or pitch; "" as engine name means the system's default.
 */
public enum VoiceSettings {
    INSTANCE;

    private static final String KEY_ENGINE_NAME = "tts_engine_name";
    private static final String KEY_ENGINE_LABEL = "tts_engine_label";
    private static final String KEY_SPEED = "tts_speed_progress";
    private static final String KEY_TONE = "tts_tone_progress";
    static final int DEFAULT_PROGRESS = 10;

    public String getEngineName() {
        return AppPreferences.getInstance().getString(KEY_ENGINE_NAME, "");
    }

    public void setEngineName(String name) {
        AppPreferences.getInstance().putString(KEY_ENGINE_NAME, name);
    }

    public String getEngineLabel() {
        return AppPreferences.getInstance().getString(KEY_ENGINE_LABEL, "");
    }

    public void setEngineLabel(String label) {
        AppPreferences.getInstance().putString(KEY_ENGINE_LABEL, label);
    }

    public int getSpeedProgress() {
        return AppPreferences.getInstance().getInt(KEY_SPEED, DEFAULT_PROGRESS);
    }

    public void setSpeedProgress(int progress) {
        AppPreferences.getInstance().putInt(KEY_SPEED, progress);
    }

    public int getToneProgress() {
        return AppPreferences.getInstance().getInt(KEY_TONE, DEFAULT_PROGRESS);
    }

    public void setToneProgress(int progress) {
        AppPreferences.getInstance().putInt(KEY_TONE, progress);
    }
}
