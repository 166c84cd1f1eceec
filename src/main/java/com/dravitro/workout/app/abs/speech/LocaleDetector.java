/*
 * Speaks workout cues through a single TextToSpeech engine that every caller shares. start and
 * setEngine both go through init, which shuts down the engine in use, builds a new one on the
 * application context and reapplies the saved speed and tone. When the engine is ready, onInit
 * passes its languages to the listener. Each finished utterance id is split at its '&' into
 * onResult. Every speak and silence call first checks that an engine exists and that the voice
 * switch is on.
 */
package com.dravitro.workout.app.abs.speech;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.dravitro.workout.app.abs.speech.settings.TtsPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's one speech engine. Spoken cues are queued with utterance ids "actionId&STAGE"; each
 * one that finishes is handed to the listener as onResult(actionId, STAGE). Nothing is queued
 * while the voice switch is off or before start.
 */
public class LocaleDetector {
    /** The pause queued between two cues. */
    private static final long GAP_MS = 500L;

    private static LocaleDetector instance;

    private Context context;
    private TextToSpeech tts;
    private LocaleListener listener;
    /**
     * Null until an engine starts successfully, and always null below API 21, where the engine's
     * languages are not read.
     */
    private Set<Locale> locales;

    public static synchronized LocaleDetector getInstance() {
        if (instance == null) {
            instance = new LocaleDetector();
        }
        return instance;
    }

    /** Starts the saved engine with the saved speed and tone. */
    public void start(Context context, LocaleListener listener) {
        // Set before init, so that the new engine's onInit and progress callbacks report to this
        // listener.
        this.listener = listener;
        init(context, VoiceSettings.INSTANCE.getEngineName());
    }

    private void init(Context context, String engine) {
        // Shuts down any earlier engine, so only one is alive; start or setEngine called twice
        // replaces it rather than leaking it.
        release();
        // Kept so that resetEngine can restart later without being passed a context.
        this.context = context.getApplicationContext();
        tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (listener == null) {
                    return;
                }
                if (status != TextToSpeech.SUCCESS) {
                    listener.onFailed("init failed: " + status);
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    locales = tts.getAvailableLanguages();
                }
                listener.onLocalesLoaded();
            }
        }, TextUtils.isEmpty(engine) ? null : engine);
        // The bar progress is divided by 10, so 15 gives rate 1.5 and 10 gives the engine's normal
        // rate.
        setSpeechRate(VoiceSettings.INSTANCE.getSpeedProgress() / (float) VoiceSettings.DEFAULT_PROGRESS);
        setPitch(VoiceSettings.INSTANCE.getToneProgress() / (float) VoiceSettings.DEFAULT_PROGRESS);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener == null) {
                    return;
                }
                // Splits at the first '&': "12&READY" gives onResult("12", "READY"), and "a&b&c"
                // gives ("a", "b&c"). A null id or an id without '&' goes to onFinished.
                int split = utteranceId == null ? -1 : utteranceId.indexOf('&');
                if (split >= 0) {
                    listener.onResult(utteranceId.substring(0, split), utteranceId.substring(split + 1));
                } else {
                    listener.onFinished();
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (listener != null) {
                    listener.onFailed(utteranceId);
                }
            }
        });
    }

    public Set<Locale> getLocales() {
        return locales;
    }

    private boolean canSpeak() {
        // The switch is read on every call, so turning voice off affects the next cue; cues
        // already queued still play.
        return tts != null && TtsPreferences.isVoiceEnabled();
    }

    public void speak(String text) {
        speak(text, null);
    }

    public void speak(String text, String utteranceId) {
        speakWithMode(text, utteranceId, TextToSpeech.QUEUE_ADD);
    }

    /** Mode 0 (QUEUE_FLUSH) drops what is queued, 1 (QUEUE_ADD) queues after it. */
    public void speakWithMode(String text, String utteranceId, int mode) {
        if (!canSpeak()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The utterance id is only added when one is given, so text spoken without an id never
        // reaches onResult.
        if (utteranceId != null) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        }
        tts.speak(text, mode, params);
    }

    public void addGap() {
        playSilence(GAP_MS, false);
    }

    /** Queues ms of silence, or with flush drops what is queued first. */
    public void playSilence(long ms, boolean flush) {
        if (canSpeak()) {
            tts.playSilence(ms, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
        }
    }

    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }

    public boolean isSpeaking() {
        return tts != null && tts.isSpeaking();
    }

    public void setLanguage(Locale locale) {
        if (tts != null) {
            tts.setLanguage(locale);
        }
    }

    public String getDefaultEngine() {
        return tts == null ? null : tts.getDefaultEngine();
    }

    public List<TextToSpeech.EngineInfo> getEngines() {
        return tts == null ? Collections.<TextToSpeech.EngineInfo>emptyList() : tts.getEngines();
    }

    /** Restarts on the named engine, keeping the listener, speed and tone. */
    public void setEngine(Context context, String name) {
        // The name is not written to VoiceSettings here, so a later start returns to the saved
        // engine unless the caller stores it.
        init(context, name);
    }

    /** Forgets the chosen engine and restarts on the system's default. */
    public void resetEngine() {
        VoiceSettings.INSTANCE.setEngineName("");
        VoiceSettings.INSTANCE.setEngineLabel("");
        // Before the first start there is no context, so only the stored name and label are
        // cleared.
        if (context != null) {
            init(context, null);
        }
    }

    public void setSpeechRate(float rate) {
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    public void setPitch(float pitch) {
        if (tts != null) {
            tts.setPitch(pitch);
        }
    }

    public void release() {
        if (tts != null) {
            // With tts null, every speak, silence and setter call does nothing until start or
            // setEngine runs again; locales keeps its last value.
            tts.shutdown();
            tts = null;
        }
    }
}
