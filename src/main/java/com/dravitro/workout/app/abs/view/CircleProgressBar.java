package com.dravitro.workout.app.abs.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.StyleableIds;
import com.dravitro.workout.app.abs.WorkoutApplication;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.util.ScreenUtils;

import java.util.Locale;

/**
 * This is a countdown ring. It animates the arc from 0 to sweepAngle over the given number of
 * seconds and shows either the remaining seconds or a percentage. Once curFraction reaches
 * maxValue it shows the "done" text instead.
 */
public class CircleProgressBar extends View {

    public AnimationStateListener animationStateListener;
    private Paint bgPaint, progressPaint, textPaint;
    private RectF arcBounds;
    private int diameter = 500, textColor;
    private float startAngle = 0.0f;
    // filling degree in arcBounds:
    private float centerX, centerY, sweepAngle = 360.0f, sweepValue = 0.0f, curValue,
            startValue, valuePerDegree, maxValue = 100.0f, curFraction = 0.0f,
            bgArcWidth = ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(2.0f), progressWidth = ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(10.0f), textSize = ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(38.0f),
            totalSeconds = 30, basePadding = ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(13);
    private final int margin = ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(8.0f);
    private ValueAnimator animator;
    private int progressColor = 0xFF00FF00;
    private boolean shadowEnabled;
    private boolean showPercent;
    private boolean showQuote;
    private PaintFlagsDrawFilter drawFilter;
    private float lastValue;
    private float widthRatio;

    public interface AnimationStateListener {
        void onFinished();

        void onProgress(float total, float value);
    }


    /**
     * Constructor to use when creating View from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating the view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @see #CircleProgressBar(Context, AttributeSet, int)
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Constructor that is called when inflating the view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
        initPaints();
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.Attrs.CircleProgressBar);
        // The base color is the fallback for every other color attribute.
        int primaryColor = typedArray.getColor(R.styleable.CircleProgressBar_baseColor, Color.GREEN);
        typedArray.getColor(R.styleable.CircleProgressBar_shadowColor, primaryColor);
        progressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, primaryColor);
        sweepAngle = typedArray.getInteger(R.styleable.CircleProgressBar_sweepAngle, 360);
        bgArcWidth = typedArray.getDimension(R.styleable.CircleProgressBar_bgArcWidth, ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(2));
        progressWidth = typedArray.getDimension(R.styleable.CircleProgressBar_progressWidth, ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(10));
        shadowEnabled = typedArray.getBoolean(R.styleable.CircleProgressBar_shadowEnabled, false);
        textColor = typedArray.getColor(R.styleable.CircleProgressBar_valueTextColor, primaryColor);
        textSize = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_valueTextSize, ScreenUtils.from(WorkoutApplication.getInstance()).dpToPx(38));
        bgArcColor = typedArray.getColor(R.styleable.CircleProgressBar_bgArcColor, primaryColor);
        showQuote = typedArray.getBoolean(R.styleable.CircleProgressBar_showQuote, false);
        showPercent = typedArray.getBoolean(R.styleable.CircleProgressBar_showPercent, false);
        widthRatio = typedArray.getFloat(R.styleable.CircleProgressBar_widthRatio, 0);
        // This must run after sweepAngle is read, because valuePerDegree = sweepAngle / maxValue.
        // For example, 360 / 100 gives 3.6 degrees per unit.
        setMaxValues(maxValue);
        typedArray.recycle();
    }

    private int bgArcColor = 0x111111;

    private void initPaints() {
        arcBounds = new RectF();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgArcWidth);
        bgPaint.setColor(bgArcColor);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);


        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(progressColor);


        textPaint = new Paint();

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINEngschriftStd.otf");
        textPaint.setTypeface(font);

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // This adds anti-aliasing and bitmap filtering to everything drawn in onDraw.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        initAnimator();
    }

    private void initAnimator() {
        animator = new ValueAnimator();
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepValue = (float) animation.getAnimatedValue();
                // This converts degrees back to value units. For example, 180 degrees / 3.6 gives
                // 50.
                curFraction = sweepValue / valuePerDegree;
                dispatchProgress();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also ends the animator. Pause and cancel set suppressEndCallback so
                // that stopping is not reported as finishing. The flag is cleared after every end.
                if (animationStateListener != null && !suppressEndCallback)
                    animationStateListener.onFinished();
                suppressEndCallback = false;
            }
        });

    }


    /**
     * The arc is inset by padding, half the stroke and the margin so the stroke is not clipped.
     * With 39 px padding, a 30 px stroke, a 24 px margin and a 600 px diameter, left is 78, right
     * is 678 and the centre is 378.
     */
    private void updateBounds() {
        arcBounds.top = basePadding + progressWidth / 2 + margin;
        arcBounds.left = basePadding + progressWidth / 2 + margin;
        arcBounds.right = diameter + basePadding + progressWidth / 2 + margin;
        arcBounds.bottom = diameter + basePadding + progressWidth / 2 + margin;
        centerX = (basePadding * 2 + progressWidth + diameter + margin * 2) / 2;
        centerY = (basePadding * 2 + progressWidth + diameter + margin * 2) / 2;


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive widthRatio sizes the ring from the screen width. Otherwise the diameter is
        // what the offered width leaves after twice the padding and margin and the stroke, so the
        // measured size equals the offered width. heightMeasureSpec is never read.
        if (widthRatio > 0) {
            diameter = (int) (ScreenUtils.from(WorkoutApplication.getInstance()).getScreenWidth() * widthRatio);
        } else {
            diameter = (int) (MeasureSpec.getSize(widthMeasureSpec) - basePadding * 2 - progressWidth - margin * 2);
        }

        int width = (int) (basePadding * 2 + progressWidth + diameter + margin * 2);
        int height = (int) (basePadding * 2 + progressWidth + diameter + margin * 2);
        setMeasuredDimension(width, height);
        updateBounds();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, bgPaint);


        // Progress always starts at 0 degrees (3 o'clock), whatever startAngle is.
        canvas.drawArc(arcBounds, 0, sweepValue, false, progressPaint);
        if (curFraction < maxValue) {
            // The done branch changes the color, so it is set back before drawing.
            textPaint.setColor(textColor);
            if (showPercent)
                canvas.drawText(String.format("%.0f", curValue) + "%", centerX, centerY + textSize / 3, textPaint);
            else
                canvas.drawText(String.format("%.0f", (totalSeconds - curValue)) + (showQuote ? "\"" : ""), showQuote ? centerX + 10 : centerX, centerY + textSize / 3, textPaint);
            // The size is restored here because the done branch shrinks it.
            textPaint.setTextSize(textSize);
        } else {
            textPaint.setColor(Color.parseColor("#25C78A"));
            textPaint.setTextSize(textSize * 0.7f);
            Locale current = getResources().getConfiguration().locale;
            String lang = current.getLanguage();
            if (AppConfig.DEBUG)
                Log.d(CircleProgressBar.class.getSimpleName(), "language:" + lang);
            // For Russian the text is scaled by 0.5 instead of 0.7.
            if (lang.equalsIgnoreCase("ru"))
                textPaint.setTextSize(textSize * 0.5f);
            canvas.drawText(getContext().getString(R.string.done), centerX, centerY + textSize / 4, textPaint);
        }
    }

    public void setMaxValues(float maxValues) {
        this.maxValue = maxValues;
        valuePerDegree = sweepAngle / maxValue;
    }

    /**
     * percent runs from 0 to 1. For example, 0.25 gives curValue 25 and a 90 degree sweep. This
     * always uses 360 degrees, not sweepAngle.
     */
    public void setPercent(float percent) {
        curValue = 100.0f * percent;
        sweepValue = 360.0f * percent;
        postInvalidate();
    }

    public void setOnAnimationStateListener(
            AnimationStateListener animationStateListener) {
        this.animationStateListener = animationStateListener;
    }

    /**
     * 播放进度动画
     */
    public void startAnimation(float totalDuration) {
        // When paused, this resumes from the saved play time and ignores totalDuration.
        if (isPaused()) {
            resumeAnimation();
        } else {
            totalSeconds = totalDuration;
            sweepValue = 0;
            startValue = 0;
            lastValue = 0;
            // 2.5 s gives 2500 ms. The end value equals sweepAngle.
            animateValue(startValue, maxValue * valuePerDegree, (int) (totalDuration * 1000));
        }
    }

    private void animateValue(float start, float end, int duration) {
        animator.setFloatValues(start, end);
        animator.setDuration(duration);
        animator.start();
    }

    private void dispatchProgress() {
        // curValue is elapsed whole seconds. For example, 50 of 100 over 30 s gives 15. Each
        // second is reported only once, and 0 is never reported.
        curValue = (int) (curFraction / maxValue * totalSeconds);
        if (curValue != 0) {
            if (curValue != lastValue) {
                lastValue = curValue;
                if (animationStateListener != null)
                    animationStateListener.onProgress(totalSeconds, curValue);
            }
        }
    }

    public void finishAnimation() {
        if (animator.isStarted()) {
            // end() jumps to the final value and fires onFinished unless a flag suppresses it.
            animator.end();
            pausedPlayTime = 0;
        }
    }

    private long pausedPlayTime;
    private boolean suppressEndCallback;

    public void cancelAnimation() {
        if (animator != null && animator.isStarted()) {
            suppressEndCallback = true;
            animator.cancel();
        }
        pausedPlayTime = 0;
    }

    /**
     * Set current fraction indication from 0 to 1, increase this value to
     * increase progress,
     *
     * @param curFraction current fraction between 0 -1
     */
    public void setCurValues(float curFraction) {
        // onDraw switches to the "done" text once this value reaches maxValue.
        this.curFraction = curFraction;
        invalidate();
    }

    public void setBgArcWidth(int bgArcWidth) {
        this.bgArcWidth = bgArcWidth;
        bgPaint.setStrokeWidth(bgArcWidth);
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        progressPaint.setStrokeWidth(progressWidth);
    }

    /**
     * onDraw reapplies textSize on every running frame, so this takes effect on the next draw.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    public void pauseAnimation() {
        if (animator != null && animator.isStarted()) {
            // isPaused relies on this being above 0, so a pause at play time 0 counts as not
            // paused.
            pausedPlayTime = animator.getCurrentPlayTime();

            suppressEndCallback = true;
            animator.cancel();
        }
    }

    public void resumeAnimation() {
        animator.start();
        // The seek comes after start(), because start() restarts play from the beginning.
        animator.setCurrentPlayTime(pausedPlayTime);
        pausedPlayTime = 0;
    }

    public boolean isPaused() {
        return pausedPlayTime > 0;
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }
}
