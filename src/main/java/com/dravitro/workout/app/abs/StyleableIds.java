package com.dravitro.workout.app.abs;

import com.imtiyu.imty.R;

/**
 * The attribute arrays that the custom views read, from the declare-styleables in
 * res/values/attrs.xml.
 */
public class StyleableIds {

    public static class Attrs {
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
        public static final int[] CustomCircleProgressBar = R.styleable.CustomCircleProgressBar;
        public static final int[] ConstraintHeightListView = R.styleable.ConstraintHeightListView;
    }
}
