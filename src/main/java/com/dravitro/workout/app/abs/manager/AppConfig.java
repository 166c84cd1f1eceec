package com.dravitro.workout.app.abs.manager;

/**
 * App-wide switches.
 */
public class AppConfig {
    /** Turns on the debug logging that the screens guard with it. */
    public static boolean DEBUG = false;
}
