/*
 * Starts the app process: it records itself as a static singleton, sets up analytics, initializes
 * the handler, preference and error-reporting helpers, and detects a first install from a stored
 * version code. It then starts two background threads over the action data manager.
 * attachBaseContext runs before onCreate and swaps in a locale-adjusted context.
 */
package com.dravitro.workout.app.abs;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.AppPreferences;
import com.dravitro.workout.app.abs.handler.HandlerUtils;
import com.dravitro.workout.app.abs.util.ErrorReporter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class WorkoutApplication extends Application {
    private static WorkoutApplication instance;

    public static boolean isFirstInstall;
    public static boolean isDebugBuild;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance and the worker threads below see a non-null instance.
        instance = this;

        AppConfig.DEBUG = false;

        initUmeng();
        HandlerUtils.init(this);

        // Runs synchronously, so isFirstInstall is already set before the data threads start.
        checkVersionCode();
        // loadData and prepareData run on separate threads with no join or ordering, so either may
        // run first and the two may overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActionDataManager.getInstance(instance).loadData(instance);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActionDataManager.getInstance(instance).prepareData();
            }
        }).start();
        AppPreferences.init(this);

        ErrorReporter.init(this);
    }

    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static WorkoutApplication getInstance() {
        return instance;
    }

    private void checkVersionCode() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            int versionCode = info.versionCode;
            int savedVersionCode = AppPreferences.getInstance(this).getInt("version_code", -1);
            // -1 is the default when no version was ever stored, so it marks a first install.
            if (savedVersionCode == -1) {
                isFirstInstall = true;
            } else {
                isFirstInstall = false;
            }
            // Example: stored 5 and installed 7 stores 7, while stored 7 and installed 5 keeps 7.
            if (versionCode > savedVersionCode || savedVersionCode == -1) {
                AppPreferences.getInstance().putInt("version_code", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by one carrying the stored locale only on API 24 and later.
        // This happens before super so that the application resources use it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            base = ActivityHelper.getInstance(base).applyLocale(base, ActivityHelper.getInstance(base).getLocale(base));

        }

        super.attachBaseContext(base);

        MultiDex.install(base);

    }
}
