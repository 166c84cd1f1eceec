package com.dravitro.workout.app.abs.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.util.ScreenUtils;

/**
 * The linear bar of a counted action. It fills from left to right over the time given to start
 * and tells its listener, as CircleProgressBar does, each elapsed whole second once and the end
 * once. Pausing and cancelling are not reported as an end.
 */
public class ProgressBar extends View {

    public interface AnimationStateListener {
        void onFinished();

        void onProgress(float total, float value);
    }

    private AnimationStateListener animationStateListener;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    // The filled share of the bar, from 0 to 1.
    private float fraction;
    private float totalSeconds;
    private int lastSecond;
    private long pausedPlayTime;
    private boolean suppressEndCallback;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.track_gray));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.ring_orange));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                dispatchProgress();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationStateListener != null && !suppressEndCallback)
                    animationStateListener.onFinished();
                suppressEndCallback = false;
            }
        });
    }

    public void setOnAnimationStateListener(AnimationStateListener animationStateListener) {
        this.animationStateListener = animationStateListener;
    }

    /**
     * Fills the bar over total hundredths of a second: 2000 takes 20 s. A paused bar carries on
     * from where it stopped instead, and total is ignored.
     */
    public void start(float total) {
        if (isPaused()) {
            animator.start();
            animator.setCurrentPlayTime(pausedPlayTime);
            pausedPlayTime = 0;
        } else {
            totalSeconds = total / 100;
            lastSecond = 0;
            animator.setDuration((long) (total * 10));
            animator.start();
        }
    }

    private void dispatchProgress() {
        // Whole elapsed seconds; 0 is never reported.
        int second = (int) (fraction * totalSeconds);
        if (second != 0 && second != lastSecond) {
            lastSecond = second;
            if (animationStateListener != null)
                animationStateListener.onProgress(totalSeconds, second);
        }
    }

    public void pause() {
        if (animator.isStarted()) {
            pausedPlayTime = animator.getCurrentPlayTime();
            suppressEndCallback = true;
            animator.cancel();
        }
    }

    public boolean isPaused() {
        return pausedPlayTime > 0;
    }

    /** Stops the bar without reporting an end and empties it. */
    public void reset() {
        if (animator.isStarted()) {
            suppressEndCallback = true;
            animator.cancel();
        }
        pausedPlayTime = 0;
        setPercent(0);
    }

    /** Jumps a running bar to its end, which is reported as finished. */
    public void complete() {
        if (animator.isStarted()) {
            animator.end();
            pausedPlayTime = 0;
        }
    }

    /** Fills the bar to percent, from 0 to 100. */
    public void setPercent(float percent) {
        fraction = percent / 100;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(ScreenUtils.from(getContext()).dpToPx(6), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, radius, radius, bgPaint);
        bounds.right = getWidth() * fraction;
        canvas.drawRoundRect(bounds, radius, radius, progressPaint);
    }
}
