/*
 * Converts between dp and pixels, reads screen width and status bar height, and darkens a colour
 * for the status bar.
 */
package com.dravitro.workout.app.abs.util;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

/**
 * Screen sizes and conversions.
 */
public class ScreenUtils {
    private final DisplayMetrics metrics;

    private ScreenUtils(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static ScreenUtils from(Context context) {
        return new ScreenUtils(context);
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * metrics.density);
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the system dimen is not found, returns 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The colour darkened by a fifth, for the status bar above a bar of that colour. */
    public static int toStatusBarColor(int color) {
        // Integer division per channel with alpha kept: red 100 becomes 80, and 255 becomes 204.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }
}
