package com.dravitro.workout.app.abs.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an action's frame images from assets one after another, each for duringMs, and starts
 * again from the first after the last. The frames advance only while the view is attached.
 */
public class CyclePlayImageView extends ImageView {

    private static final String TAG = "CyclePlayImageView";
    private Drawable[] frames = new Drawable[0];
    private int frameIndex;
    private long duringMs = 500;
    private boolean playing;
    private int actId;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frameIndex = frames.length > 0 ? (frameIndex + 1) % frames.length : 0;
            showFrame();
            postDelayed(this, duringMs);
        }
    };

    public CyclePlayImageView(Context context) {
        this(context, null);
    }

    public CyclePlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the frames at the given asset paths and shows the first. A frame that cannot be
     * read stays empty.
     */
    public void setImages(Context context, String[] images) {
        frames = new Drawable[images.length];
        for (int i = 0; i < images.length; i++) {
            try {
                InputStream in = context.getAssets().open(images[i]);
                frames[i] = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                Log.w(TAG, "action " + actId + ": no frame " + images[i], e);
            }
        }
        frameIndex = 0;
        showFrame();
    }

    /** The action whose frames are shown; it names the action in the log. */
    public void setActId(int actId) {
        this.actId = actId;
    }

    /** How long each frame shows, in milliseconds. */
    public void setDuringMs(long duringMs) {
        this.duringMs = duringMs;
    }

    public void startPlay() {
        playing = true;
        removeCallbacks(nextFrame);
        postDelayed(nextFrame, duringMs);
    }

    public void stopPlay() {
        playing = false;
        removeCallbacks(nextFrame);
    }

    /**
     * Goes back to the first frame. A playing view keeps playing from there, with the first frame
     * shown for a whole interval.
     */
    public void reset() {
        removeCallbacks(nextFrame);
        frameIndex = 0;
        showFrame();
        if (playing) {
            postDelayed(nextFrame, duringMs);
        }
    }

    private void showFrame() {
        setImageDrawable(frames.length > 0 ? frames[frameIndex] : null);
    }
}
