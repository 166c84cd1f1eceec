/*
 * A wheel of text rows driven by one float, offset, which touch, setCurrentPosition and the settle
 * animation write and onDraw and getSelectedItem read. A move shifts offset by the finger's
 * travel, and lifting or cancelling animates it to the nearest multiple of itemHeight. Drawing
 * places each row by its distance from the centre line. With looping, any integer row maps into
 * the list through wrap; without it, scrollToOffset clamps offset between the first and last item.
 * With looping, getSelectedItem needs a non-empty list from setItems, since wrap takes a remainder
 * by the list's size.
 */
package com.dravitro.workout.app.abs.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker. A drag scrolls the items and, when the finger lifts, the wheel settles on the
 * nearest item, which is the selected one. The wheel wraps round from the last item to the first
 * unless disableLoop was called; then it stops at both ends.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private List<String> items = new ArrayList<String>();
    private boolean loop = true;
    private int dividerHeight = 1;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int selectedColor;
    // Item i sits on the centre line when offset is i * itemHeight.
    private float offset;
    private float lastY;
    private ValueAnimator settleAnimator;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtils screen = ScreenUtils.from(context);
        itemHeight = screen.dpToPx(40);
        textPaint.setTextSize(screen.dpToPx(20));
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedColor = ContextCompat.getColor(context, R.color.ring_orange);
        dividerPaint.setColor(selectedColor);
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    /**
     * Only scrolls made after this call are clamped, so call it before setCurrentPosition for a
     * starting offset outside the list to be clamped too.
     */
    public void disableLoop() {
        loop = false;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // A settle that is still running would keep writing its own values into offset, so it is
        // cancelled before the jump.
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        scrollToOffset(position * itemHeight);
    }

    /** The index in the items of the item on the centre line. */
    public int getSelectedItem() {
        // Rounds to the nearest row: with itemHeight 120, offset 170 gives 1.42, so item 1.
        // Without looping, scrollToOffset has already kept the index in range.
        int index = Math.round(offset / itemHeight);
        return loop ? wrap(index) : index;
    }

    private int wrap(int index) {
        // Java's % keeps the sign of the left side, so the size is added and the remainder taken
        // again: with 5 items, -1 gives (-1 + 5) % 5 = 4, and 7 gives (2 + 5) % 5 = 2.
        return (index % items.size() + items.size()) % items.size();
    }

    private void scrollToOffset(float newOffset) {
        if (!loop) {
            // The last item may reach the centre line but not pass it: with 5 items and itemHeight
            // 120, offset stays between 0 and 480.
            newOffset = Math.max(0, Math.min(newOffset, (items.size() - 1) * itemHeight));
        }
        offset = newOffset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger landing during a settle stops it, so the drag carries on from where the
                // wheel is.
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up brings the later items to the centre.
                scrollToOffset(offset + lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        // Claiming every event, ACTION_DOWN included, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    private void settle() {
        // Animates to the nearest row over 150 ms: offset 170 with itemHeight 120 goes to 120.
        settleAnimator = ValueAnimator.ofFloat(offset, Math.round(offset / itemHeight) * itemHeight);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centreY = getHeight() / 2f;
        int selected = Math.round(offset / itemHeight);
        // Draws the five visible rows plus one above and one below, so a row sliding in during a
        // drag is already there: with selected 4, rows 1 to 7 are drawn.
        for (int i = selected - VISIBLE_ITEMS / 2 - 1; i <= selected + VISIBLE_ITEMS / 2 + 1; i++) {
            int index = loop ? wrap(i) : i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            textPaint.setColor(i == selected ? selectedColor : Color.GRAY);
            // Row i sits i * itemHeight below the centre, less offset: with offset 240 and
            // itemHeight 120, row 2 is on the centre line and row 3 is 120 px below it.
            float y = centreY + i * itemHeight - offset;
            canvas.drawText(items.get(index), getWidth() / 2f, y + textPaint.getTextSize() / 3, textPaint);
        }
        // Lines above and below the selected item.
        float top = centreY - itemHeight / 2f;
        float bottom = centreY + itemHeight / 2f;
        canvas.drawRect(0, top - dividerHeight, getWidth(), top, dividerPaint);
        canvas.drawRect(0, bottom, getWidth(), bottom + dividerHeight, dividerPaint);
    }
}
