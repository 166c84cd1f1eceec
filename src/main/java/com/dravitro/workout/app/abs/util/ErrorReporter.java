package com.dravitro.workout.app.abs.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Keeps an uncaught crash as a report file in the app's files folder, then hands the crash on
 * to the handler that was there before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    public static final String REPORT_FILE = "crash_report.txt";

    private final File reportFile;
    private final Thread.UncaughtExceptionHandler previous;

    private ErrorReporter(Context context, Thread.UncaughtExceptionHandler previous) {
        this.reportFile = new File(context.getFilesDir(), REPORT_FILE);
        this.previous = previous;
    }

    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(
                new ErrorReporter(context.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(reportFile, true))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
