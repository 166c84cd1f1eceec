package com.dravitro.workout.app.abs.ui;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.dravitro.workout.app.abs.manager.ActivityHelper;

/**
 * The base of the app's screens: its base context carries the saved language.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        ActivityHelper helper = ActivityHelper.getInstance(base);
        super.attachBaseContext(helper.applyLocale(base, helper.getLocale(base)));
    }
}
