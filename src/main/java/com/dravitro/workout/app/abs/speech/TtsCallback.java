package com.dravitro.workout.app.abs.speech;

/**
 * Told when the voice on/off dialog changes the voice switch.
 */
public interface TtsCallback {
    void onVoiceStateChanged(boolean newState);
}
