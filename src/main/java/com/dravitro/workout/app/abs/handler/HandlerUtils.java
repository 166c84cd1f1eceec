/*
 * Keeps one main-thread Handler behind static methods. init must run first, or postDelayed and
 * removeCallbacks dereference a null handler.
 */
package com.dravitro.workout.app.abs.handler;

import android.content.Context;
import android.os.Handler;

/**
 * Runs work later on the main thread.
 */
public class HandlerUtils {
    private static Handler handler;

    public static void init(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * This removes only pending posts of this same Runnable instance.
     */
    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
