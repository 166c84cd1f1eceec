package com.dravitro.workout.app.abs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.StyleableIds;

/**
 * A ListView whose height is capped by the max-height attribute.
 */
public class ConstraintHeightListView extends ListView {


    private float maxHeight = 100f;


    public ConstraintHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only attributes set in the XML or style appear in this loop. Without the max-height
        // attribute, the 100 px default stays.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.Attrs.ConstraintHeightListView, 0, defStyle);

        int attrCount = typedArray.getIndexCount();

        for (int i = 0; i < attrCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // maximum height attribute
                case R.styleable.ConstraintHeightListView_maxHeight:
                    maxHeight = typedArray.getDimension(attr, -1);

                    break;
            }
        }
        typedArray.recycle();
    }

    /**
     * Constructor to use when creating View from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public ConstraintHeightListView(Context context) {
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
     * @see #ConstraintHeightListView(Context, AttributeSet, int)
     */
    public ConstraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int expandSpec = heightMeasureSpec;
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The cap applies only when maxHeight is no larger than the offered size and above -1.
        // AT_MOST lets the list be shorter. For example, if 800 px is offered with a maxHeight of
        // 300, the spec becomes AT_MOST 300. With an offered size of 0, the original spec passes
        // through unchanged.
        if (this.maxHeight <= maxHeight && this.maxHeight > -1)
            expandSpec = View.MeasureSpec.makeMeasureSpec(Float.valueOf(this.maxHeight).intValue(), View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
