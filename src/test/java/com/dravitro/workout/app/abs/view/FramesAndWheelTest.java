/*
 * Tests the frame-cycling image view and the LoopView wheel, with the Choreographer paused and
 * ProgressViewsTest.idle moving the main looper in 16 ms frames. drag sends a down, a move and an
 * up at the same x over 100 ms, then gives the wheel 500 ms to settle on an item.
 */
package com.dravitro.workout.app.abs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravitro.workout.app.abs.manager.ActionImageProvider;
import com.dravitro.workout.app.abs.util.ScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FramesAndWheelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void stepTheClockByHand() {
        ShadowChoreographer.setPaused(true);
    }

    /** A finger put down, moved by dy and lifted; then the wheel settles. */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
        ProgressViewsTest.idle(500);
    }

    @Test
    public void framePlayerMovesOnAfterEachIntervalAndWraps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CyclePlayImageView player = new CyclePlayImageView(activity);
        activity.setContentView(player);
        String[] frames = ActionImageProvider.getInstance(activity).getImages("1");
        assertTrue(frames.length > 1);
        player.setImages(activity, frames);
        player.setDuringMs(400);
        player.startPlay();
        Drawable first = player.getDrawable();
        assertNotNull(first);

        // idle(350) runs 22 frames, 352 ms, which is still short of the 400 ms interval. The next
        // 100 (7 frames) reach 464 ms, past the interval, so the second frame shows.
        ProgressViewsTest.idle(350);
        assertSame(first, player.getDrawable());
        ProgressViewsTest.idle(100);
        assertNotSame(first, player.getDrawable());
        // One more interval for each remaining frame brings the cycle back to the first drawable,
        // so playing wraps.
        ProgressViewsTest.idle(400 * (frames.length - 1));
        assertSame(first, player.getDrawable());
    }

    @Test
    public void wheelFollowsPositionAndDragAndWrapsOnlyWhenLooping() {
        List<String> items = Arrays.asList("00", "01", "02", "03", "04");
        // Drag distances are given in items: 40 dp converted to pixels.
        float item = ScreenUtils.from(context).dpToPx(40); // the height of one item
        LoopView looping = new LoopView(context);
        LoopView ending = new LoopView(context);
        ending.disableLoop();
        for (LoopView wheel : Arrays.asList(looping, ending)) {
            wheel.setItems(items);
            wheel.setCurrentPosition(3);
            assertEquals(3, wheel.getSelectedItem());
            // Up by 1.6 items: settles two items on, past the last one.
            drag(wheel, -1.6f * item);
        }
        // From 3, two items on passes the end: the looping wheel wraps to 0, and the other stops
        // at the last item, 4.
        assertEquals(0, looping.getSelectedItem());
        assertEquals(4, ending.getSelectedItem());

        // Down by 0.7 item moves the looping wheel one back, from 0 round to 4.
        drag(looping, 0.7f * item);
        assertEquals(4, looping.getSelectedItem());
        ending.setCurrentPosition(1);
        // Three items down from 1 runs past the start, so the non-looping wheel stops at 0.
        drag(ending, 3 * item);
        assertEquals(0, ending.getSelectedItem());
    }
}
