/*
 * Loads each sound once under a key and plays it on demand, remembering each key's latest stream
 * so it can be stopped.
 */
package com.dravitro.workout.app.abs.util;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Short sounds from res/raw on one SoundPool, each loaded under a key and played by it. Keys
 * that were never loaded play nothing.
 */
public class SoundPlayer {
    private final SoundPool soundPool;
    private final Map<String, Integer> soundIds = new HashMap<>();
    private final Map<String, Integer> streamIds = new HashMap<>();

    public SoundPlayer(int maxStreams, int streamType) {
        soundPool = new SoundPool(maxStreams, streamType, 0);
    }

    public SoundPlayer load(Context context, String key, int rawRes) {
        // SoundPool loads asynchronously, so playing straight after load may not sound yet.
        // Loading a key again overwrites its id.
        soundIds.put(key, soundPool.load(context, rawRes, 1));
        // Returns itself so several loads can be chained.
        return this;
    }

    public void play(String key, boolean loop) {
        playWithVolume(key, 1f, 1f, loop);
    }

    public void playWithVolume(String key, float leftVolume, float rightVolume, boolean loop) {
        Integer soundId = soundIds.get(key);
        if (soundId != null) {
            // A loop count of -1 repeats until stopped, and 0 plays once. Only the newest stream
            // per key is kept, so stop reaches just that one.
            streamIds.put(key, soundPool.play(soundId, leftVolume, rightVolume, 1, loop ? -1 : 0, 1f));
        }
    }

    public void stop(String key) {
        Integer streamId = streamIds.get(key);
        if (streamId != null) {
            soundPool.stop(streamId);
        }
    }

    public void release() {
        // After release the pool cannot be used again, so the player must be rebuilt.
        soundPool.release();
    }
}
