package com.dravitro.workout.app.abs.speech;

/**
 * Told what the speech engine does after LocaleDetector.start.
 */
public interface LocaleListener {
    /** The engine is ready and LocaleDetector.getLocales holds its languages. */
    void onLocalesLoaded();

    /** An utterance with id "actionId&STAGE" finished; the two parts are passed apart. */
    void onResult(String actionId, String stage);

    /** The engine did not start, or an utterance failed. */
    void onFailed(String message);

    /** An utterance without a stage in its id finished. */
    void onFinished();
}
