/*
 * Draws a row of totalNumber equal rectangles with 2dp gaps between them. The first curProgress
 * rectangles take the progress colour and the rest the background colour. Each setter only stores
 * its value and asks for a redraw.
 */
package com.dravitro.workout.app.abs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.util.ScreenUtils;

/**
 * The day's bar: one segment per action, the segments up to the current action filled.
 */
public class TotalProgressBar extends View {

    private final Paint paint = new Paint();
    private final int progressColor;
    private int backGroundColor;
    /**
     * Starting at 1, the bar draws one full-width segment until setTotalNumber is called.
     */
    private int totalNumber = 1;
    private int curProgress;
    private final int gap;

    public TotalProgressBar(Context context) {
        this(context, null);
    }

    public TotalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressColor = ContextCompat.getColor(context, R.color.ring_orange);
        backGroundColor = ContextCompat.getColor(context, R.color.track_gray);
        gap = ScreenUtils.from(context).dpToPx(2);
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
        invalidate();
    }

    /** The number of filled segments. */
    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    /** The colour of the segments not reached yet. */
    public void setBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(ScreenUtils.from(getContext()).dpToPx(4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width left after the gaps is split evenly: 300 px wide, 5 segments and a 6 px gap
        // give (300 - 24) / 5 = 55.2 px each.
        float segment = (getWidth() - gap * (totalNumber - 1)) / (float) totalNumber;
        for (int i = 0; i < totalNumber; i++) {
            // A curProgress of 0 fills no segment; a value above totalNumber fills them all.
            paint.setColor(i < curProgress ? progressColor : backGroundColor);
            // Each segment starts one segment plus one gap after the one before it: with 55.2 and
            // 6, segment 2 starts at 122.4.
            float left = i * (segment + gap);
            canvas.drawRect(left, 0, left + segment, getHeight(), paint);
        }
    }
}
