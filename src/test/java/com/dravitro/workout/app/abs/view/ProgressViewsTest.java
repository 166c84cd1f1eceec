/*
 * Tests the animated bars, the custom progress ring and the height-capped list. ProgressBar and
 * CircleProgressBar report through one Recorder, which keeps each second passed to onProgress and
 * counts onFinished calls. Both bars are checked for one report per second across a pause, and
 * ProgressBar also for reset and complete. The Choreographer is paused before each test, so
 * animations move only with idle, which FramesAndWheelTest also uses.
 */
package com.dravitro.workout.app.abs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.imtiyu.imty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what a bar reports; both bars' listeners have the same two methods. */
    static class Recorder implements ProgressBar.AnimationStateListener,
            CircleProgressBar.AnimationStateListener {
        /**
         * Each value reported to onProgress, in order; the total is not kept.
         */
        final List<Float> seconds = new ArrayList<Float>();
        int finished;

        @Override
        public void onFinished() {
            finished++;
        }

        @Override
        public void onProgress(float total, float value) {
            seconds.add(value);
        }
    }

    @Before
    public void stepTheClockByHand() {
        // Otherwise every frame an animation asks for moves the clock on by itself.
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock on frame by frame, so that an animation sees every frame. */
    static void idle(long ms) {
        // One pass per 16 ms frame: idle(1500) runs 94 passes, which is 1504 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void ringReportsEachSecondOnceAndCarriesOnAfterAPause() {
        CircleProgressBar ring = new CircleProgressBar(context);
        Recorder recorder = new Recorder();
        ring.setOnAnimationStateListener(recorder);
        ring.startAnimation(3);

        // Halfway through 3 s, only second 1 is reported; the 5 s spent paused add nothing and
        // bring no finish.
        idle(1500);
        ring.pauseAnimation();
        idle(5000);
        assertTrue(ring.isPaused());
        assertEquals(Collections.singletonList(1f), recorder.seconds);
        assertEquals(0, recorder.finished);

        // Starting again after a pause carries on from where the ring stopped: seconds 2 and 3
        // follow, 1 is not repeated, and the finish comes once.
        ring.startAnimation(3);
        idle(3000);
        assertEquals(Arrays.asList(1f, 2f, 3f), recorder.seconds);
        assertEquals(1, recorder.finished);
    }

    @Test
    public void ringCancelledWhilePausedRunsTheNewDurationFromTheStart() {
        CircleProgressBar ring = new CircleProgressBar(context);
        Recorder recorder = new Recorder();
        ring.setOnAnimationStateListener(recorder);
        ring.startAnimation(3);
        idle(1500);
        ring.pauseAnimation();
        // Cancelling a paused ring drops the time already run, so the new 10 s run is not done
        // after 3 s.
        ring.cancelAnimation();
        ring.startAnimation(10);
        idle(3000);
        assertEquals(0, recorder.finished);
    }

    @Test
    public void progressBarReportsEachSecondOnceAndCarriesOnAfterAPause() {
        ProgressBar bar = new ProgressBar(context);
        Recorder recorder = new Recorder();
        bar.setOnAnimationStateListener(recorder);
        bar.start(300); // hundredths of a second: 3 s

        idle(1500);
        bar.pause();
        idle(5000);
        assertTrue(bar.isPaused());
        assertEquals(Collections.singletonList(1f), recorder.seconds);
        assertEquals(0, recorder.finished);

        bar.start(300);
        idle(3000);
        assertEquals(Arrays.asList(1f, 2f, 3f), recorder.seconds);
        assertEquals(1, recorder.finished);
    }

    @Test
    public void progressBarResetIsNoFinishAndCompleteIsOne() {
        ProgressBar bar = new ProgressBar(context);
        Recorder recorder = new Recorder();
        bar.setOnAnimationStateListener(recorder);
        // 1000 hundredths is 10 s. A reset after 0.5 s must never report a finish, even 20 s
        // later.
        bar.start(1000);
        idle(500);
        bar.reset();
        idle(20000);
        assertEquals(0, recorder.finished);

        bar.start(1000);
        idle(500);
        // complete ends the run at once and reports exactly one finish.
        bar.complete();
        idle(20000);
        assertEquals(1, recorder.finished);
    }

    @Test
    public void customRingClampsToTheMaxFromItsAttributeShowsDoneThereAndRefusesNegativeProgress() {
        CustomCircleProgressBar ring = new CustomCircleProgressBar(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxProgress, "50").build());
        ring.setProgress(80);
        assertEquals(50f, ring.getProgress(), 0f);
        try {
            // A negative value throws IllegalArgumentException and leaves progress at 50.
            ring.setProgress(-1);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(50f, ring.getProgress(), 0f);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        assertEquals(0, shadowOf(canvas).getArcPaintHistoryCount()); // the done circle, no arc
    }

    @Test
    public void customRingTakesProgressFromAWorkerThread() throws Exception {
        // A window drawn in software, where an invalidate from another thread throws.
        context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_HARDWARE_ACCELERATED;
        CustomCircleProgressBar ring = new CustomCircleProgressBar(context);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(ring, new WindowManager.LayoutParams(100, 100));
        idle(16);
        ring.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))); // a frame drawn
        // Progress is set from another thread after a frame has been drawn. get rethrows any
        // exception from that call, so the test fails if the update threw.
        FutureTask<Void> worker = new FutureTask<Void>(() -> ring.setProgress(40), null);
        new Thread(worker).start();
        worker.get();
        assertEquals(40f, ring.getProgress(), 0f);
    }

    @Test
    public void listNeverMeasuresTallerThanItsMaxHeight() {
        // The maxHeight attribute caps the list at 300px. Forty rows with an 800 px at-most limit
        // leave room to grow, yet the measured height must stay above zero and within that cap.
        ConstraintHeightListView list = new ConstraintHeightListView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "300px").build());
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                Collections.nCopies(40, "row")));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        assertTrue(list.getMeasuredHeight() > 0);
        assertTrue(list.getMeasuredHeight() <= 300);
    }
}
