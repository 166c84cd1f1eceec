/*
 * Loads the tick sound into a SoundPlayer under the key "tick" and plays an unknown key, which
 * must not throw. It then plays the known key at reduced volume. Through the SoundPool shadow,
 * reached by reflection, it checks that the tick resource was played.
 */
package com.dravitro.workout.app.abs.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.SoundPool;

import com.imtiyu.imty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void playsALoadedKeyAndIgnoresAnUnknownOne() {
        SoundPlayer player = new SoundPlayer(4, AudioManager.STREAM_MUSIC)
                .load(RuntimeEnvironment.getApplication(), "tick", R.raw.td_tick);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));

        player.play("unknown", false);
        player.playWithVolume("tick", 0.2f, 0.2f, false);

        assertTrue(pool.wasResourcePlayed(R.raw.td_tick));
        player.release();
    }
}
