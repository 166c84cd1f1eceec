/*
 * Checks LocaleDetector against Robolectric's TextToSpeech shadow. speak queues text, and a second
 * argument of the form id&stage comes back to the listener as "id stage" once the engine is done.
 * Nothing is spoken while voice is off. The last argument of speakWithMode chooses flush or queue,
 * and the stored speed is applied when the detector starts. setUp starts the shared detector again
 * before each test.
 */
package com.dravitro.workout.app.abs.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.speech.settings.TtsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocaleDetectorTest {
    private final List<String> results = new ArrayList<>();
    private final LocaleListener listener = new LocaleListener() {
        @Override
        public void onLocalesLoaded() {
        }

        @Override
        public void onResult(String actionId, String stage) {
            // Only results are recorded, each as the action id and stage joined by a space.
            results.add(actionId + " " + stage);
        }

        @Override
        public void onFailed(String message) {
        }

        @Override
        public void onFinished() {
        }
    };
    private Application app;
    private LocaleDetector detector;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app);
        TtsPreferences.setVoiceEnabled(true);
        detector = LocaleDetector.getInstance();
        detector.start(app, listener);
    }

    private ShadowTextToSpeech engine() {
        // The engine made by the latest start call, which is the one each test speaks through.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void speakQueuesInOrderAndReportsTheFinishedStage() {
        // The second argument splits at & into the action id and the stage reported later.
        detector.speak("Crunches 20 times", "12&STAGE_SECOND");
        // addGap speaks no text of its own: only the two phrases appear in the list.
        detector.addGap();
        detector.speak("Next");
        assertEquals(Arrays.asList("Crunches 20 times", "Next"), engine().getSpokenTextList());
        assertEquals(TextToSpeech.QUEUE_ADD, engine().getQueueMode());

        // The result arrives only once the main looper is idled, and only the phrase that carried
        // a stage produces one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("12 STAGE_SECOND"), results);
    }

    @Test
    public void nothingIsSpokenWhileVoiceIsOff() {
        TtsPreferences.setVoiceEnabled(false);
        detector.speak("Rest", "3&STAGE_FIRST");
        detector.speakWithMode("3", "", 0);
        assertTrue(engine().getSpokenTextList().isEmpty());
    }

    @Test
    public void modeZeroFlushesAndModeOneQueues() {
        detector.speak("Tip");
        detector.speakWithMode("3", "", 0);
        // Mode 0 flushes the tip queued before it; mode 1 then adds behind what is queued.
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine().getQueueMode());
        detector.speakWithMode("2", "", 1);
        assertEquals(TextToSpeech.QUEUE_ADD, engine().getQueueMode());
    }

    @Test
    public void storedSpeedIsAppliedAtTheNextStart() {
        VoiceSettings.INSTANCE.setSpeedProgress(25);
        detector.start(app, listener);
        // Reads the engine's stored params by reflection; progress 25 is expected to give rate
        // 250.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(250, params.getInt("rate"));
        // VoiceSettings.INSTANCE is one shared object, so the progress set above would outlast
        // this test; it is set to 10 before the test ends.
        VoiceSettings.INSTANCE.setSpeedProgress(10);
    }
}
