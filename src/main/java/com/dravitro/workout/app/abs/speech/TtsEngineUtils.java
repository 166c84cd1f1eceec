package com.dravitro.workout.app.abs.speech;

import android.speech.tts.TextToSpeech;

import java.util.List;

/**
 * Looks engines up among those installed, in the order LocaleDetector.getEngines gives.
 */
public class TtsEngineUtils {

    /** The engine's label, or the name itself when no installed engine has that name. */
    public static String labelOf(String engine) {
        for (TextToSpeech.EngineInfo info : LocaleDetector.getInstance().getEngines()) {
            if (info.name.equals(engine)) {
                return info.label;
            }
        }
        return engine;
    }

    /** The engine's position, or -1 when no installed engine has that name. */
    public static int indexOfEngine(String name) {
        List<TextToSpeech.EngineInfo> engines = LocaleDetector.getInstance().getEngines();
        for (int i = 0; i < engines.size(); i++) {
            if (engines.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
