/*
 * Draws a circular progress ring whose look depends on whether the progress has reached its
 * maximum. Below the maximum, onDraw paints a full track circle, an arc centred on the top of the
 * ring and, if showText is set, a centred percentage. At the maximum it paints either a plain
 * outline ring in rest mode or a filled disc with white percentage text. One Paint serves every
 * shape and every text, so each branch resets style, color and sizes before drawing. setProgress
 * clamps its input and requests a redraw through postInvalidate; the other setters store values
 * without redrawing.
 */
package com.dravitro.workout.app.abs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.StyleableIds;
import com.dravitro.workout.app.abs.util.ScreenUtils;

public class CustomCircleProgressBar extends View {


    private int outsideColor;


    /**
     * Radius of the stroke's centre line, in pixels; the stroke extends half of
     * progressStrokeWidth on each side of it.
     */
    private float outsideRadius;
    private int insideColor;


    private int progressTextColor;


    private float progressTextSize;

    private float progressStrokeWidth;

    /**
     * A float compared directly with the int maxProgress in onDraw; setProgress stores only whole
     * numbers clamped to the maximum, so equality marks the full state.
     */
    private float progressValue;


    private int maxProgress;


    private String progressText;

    private Paint textPaint;
    private Rect textBounds;


    private int textMode;
    private boolean showText;
    private boolean restMode = false;

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each attribute missing from XML falls back to a default: orange ring, gray track, 32 dp
        // radius, 14 dp text, 10 dp stroke, progress 0 of 100, and text shown. defStyle is passed
        // as the default style attribute.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.Attrs.CustomCircleProgressBar, defStyle, 0);
        outsideColor = typedArray.getColor(R.styleable.CustomCircleProgressBar_outsideColor, ContextCompat.getColor(getContext(), R.color.ring_orange));
        outsideRadius = typedArray.getDimension(R.styleable.CustomCircleProgressBar_outsideRadius, ScreenUtils.from(context).dpToPx(32));
        insideColor = typedArray.getColor(R.styleable.CustomCircleProgressBar_insideColor, ContextCompat.getColor(getContext(), R.color.track_gray));
        progressTextColor = typedArray.getColor(R.styleable.CustomCircleProgressBar_progressTextColor, ContextCompat.getColor(getContext(), R.color.ring_orange));
        progressTextSize = typedArray.getDimension(R.styleable.CustomCircleProgressBar_progressTextSize, ScreenUtils.from(context).dpToPx(14));
        progressStrokeWidth = typedArray.getDimension(R.styleable.CustomCircleProgressBar_progressStrokeWidth, ScreenUtils.from(context).dpToPx(10));
        progressValue = typedArray.getFloat(R.styleable.CustomCircleProgressBar_progressValue, 0);
        maxProgress = typedArray.getInt(R.styleable.CustomCircleProgressBar_maxProgress, 100);
        textMode = typedArray.getInt(R.styleable.CustomCircleProgressBar_textMode, 3);
        showText = typedArray.getBoolean(R.styleable.CustomCircleProgressBar_showProgressText, true);


        // Recycled only after every value has been copied into fields, since the TypedArray must
        // not be read afterwards.
        typedArray.recycle();
        textPaint = new Paint();
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINEngschriftStd.otf");
        textPaint.setTypeface(font);
    }

    /**
     * Constructor to use when creating View from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CustomCircleProgressBar(Context context) {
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
     * @see #CustomCircleProgressBar(Context, AttributeSet, int)
     */
    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The centre is taken from the width for both axes, so the ring is centred vertically only
        // when the height equals the width.
        int centre = getWidth() / 2;

        // The rest and finished branches are reached only when progressValue reaches maxProgress.
        if (progressValue != maxProgress) {

            //draw inside base circle:
            textPaint.setColor(insideColor);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setStrokeWidth(progressStrokeWidth);
            textPaint.setAntiAlias(true);

            canvas.drawCircle(centre, centre, outsideRadius, textPaint);

            //draw progress arc:
            textPaint.setColor(outsideColor);
            RectF oval = new RectF(centre - outsideRadius, centre - outsideRadius, centre
                    + outsideRadius, centre + outsideRadius);
            // The arc is centred on 270 degrees, the top of the circle, and grows both ways: 25 of
            // 100 gives a 90 degree sweep from 225 to 315 degrees.
            float sweep = progressValue / maxProgress * 360;
            canvas.drawArc(oval, 270 - sweep / 2, sweep, false, textPaint);

            if (showText) {
                //draw text:
                textBounds = new Rect();
                textPaint.setColor(progressTextColor);
                textPaint.setTextSize(progressTextSize);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setStrokeWidth(0);
                progressText = getProgressText();
                textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);


                Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                // Centres the text vertically from font metrics: with height 74, top -20 and
                // bottom 5, (74 - 5 - 20) / 2 is 24 in integer division, and adding 20 gives a
                // baseline of 44.
                int baseline = (getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
                // The paint keeps its default left alignment, so half the measured text width is
                // subtracted to centre the text horizontally.
                canvas.drawText(progressText, getMeasuredWidth() / 2 - textBounds.width() / 2, baseline, textPaint);
            }
        } else if (restMode) {
            //draw full outline circle:
            textPaint.setStyle(Paint.Style.STROKE);
            // Rest mode at full progress draws only a complete outline ring in outsideColor, with
            // no text.
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setStrokeWidth(progressStrokeWidth);
            textPaint.setAntiAlias(true);
            textPaint.setColor(outsideColor);
            canvas.drawCircle(centre, centre, outsideRadius, textPaint);
        } else {
            //show finished:
            textPaint.setColor(outsideColor);
            textPaint.setTextSize(progressTextSize);
            textPaint.setStyle(Paint.Style.FILL);
            // Fill style turns the circle into a solid disc behind the white percentage text.
            canvas.drawCircle(centre, centre, outsideRadius, textPaint);

            textPaint.setColor(getContext().getResources().getColor(R.color.white));
            progressText = getProgressText();
            textBounds = new Rect();
            textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);


            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            int baseline = (getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
            canvas.drawText(progressText, getMeasuredWidth() / 2 - textBounds.width() / 2, baseline, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int ret_width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            ret_width = widthSize;
        } else {
            // Without an exact size, the view is as wide as the ring plus its stroke: a 32 dp
            // radius and a 10 dp stroke give 74 dp, and the stroke's outer edge, 32 + 5 dp from
            // the centre, just meets the edge. An AT_MOST limit is not applied.
            ret_width = (int) (getOutsideRadius() * 2 + getProgressWidth());
        }


        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int ret_height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            ret_height = heightSize;
        } else {
            ret_height = (int) (getOutsideRadius() * 2 + getProgressWidth());
        }


        setMeasuredDimension(ret_width, ret_height);


    }


    private String getProgressText() {
        // Truncates rather than rounds: 37 of 120 gives 30.83 and shows 30%. With maxProgress 0
        // the division yields NaN, which the int cast turns into 0, giving 0%.
        return (int) (progressValue / maxProgress * 100) + "%";
    }

    public int getOutsideColor() {
        return outsideColor;
    }

    /**
     * These setters only store the value; nothing is redrawn or re-measured until something else
     * invalidates or lays out the view.
     */
    public void setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
    }

    public float getOutsideRadius() {
        return outsideRadius;
    }

    public void setOutsideRadius(float outsideRadius) {
        this.outsideRadius = outsideRadius;
    }

    public int getInsideColor() {
        return insideColor;
    }

    public void setInsideColor(int insideColor) {
        this.insideColor = insideColor;
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public float getProgressWidth() {
        return progressStrokeWidth;
    }

    public void setProgressWidth(float progressWidth) {
        this.progressStrokeWidth = progressWidth;
    }

    /**
     * 获取最大进度.需要同步
     */
    public synchronized int getMaxProgress() {
        return maxProgress;
    }

    /**
     * 设置最大进度.
     */
    public synchronized void setMaxProgress(int maxProgress) {
        // Zero is accepted; the current progress is neither clamped to a new lower maximum nor
        // redrawn.
        if (maxProgress < 0) {
            throw new IllegalArgumentException("maxProgress should not be less than 0");
        }
        this.maxProgress = maxProgress;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized float getProgress() {
        return progressValue;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress should not be less than 0");
        }
        // Values above the maximum are clamped, e.g. 130 of 100 becomes 100, which switches onDraw
        // to the rest or finished drawing.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        this.progressValue = progress;
        // postInvalidate schedules the redraw on the UI thread, so this method may be called from
        // a worker thread.
        postInvalidate();
    }

    /**
     * Only stores the flag and does not redraw. It matters only in the full-progress drawing, so
     * set it before the setProgress call that reaches the maximum.
     */
    public void setRest(boolean isResting) {
        this.restMode = isResting;


    }

}
