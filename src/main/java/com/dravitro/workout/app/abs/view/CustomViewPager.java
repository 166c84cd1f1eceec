/*
 * Pages exactly like a plain ViewPager: it overrides nothing, and both constructors only pass
 * their arguments to the matching ViewPager constructors.
 */
package com.dravitro.workout.app.abs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a day's actions.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
