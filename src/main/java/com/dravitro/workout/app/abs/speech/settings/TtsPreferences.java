package com.dravitro.workout.app.abs.speech.settings;

import com.dravitro.workout.app.abs.manager.AppPreferences;

/**
 * The voice on/off switch, kept in AppPreferences; voice is on until it is turned off.
 */
public class TtsPreferences {
    private static final String KEY_VOICE_ENABLED = "voice_enabled";

    public static boolean isVoiceEnabled() {
        return AppPreferences.getInstance().getBoolean(KEY_VOICE_ENABLED, true);
    }

    public static void setVoiceEnabled(boolean enabled) {
        AppPreferences.getInstance().putBoolean(KEY_VOICE_ENABLED, enabled);
    }
}
