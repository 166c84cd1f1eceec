package com.dravitro.workout.app.abs.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Applies the language saved in AppPreferences to a context.
 */
public class ActivityHelper {
    private static ActivityHelper instance;

    public static synchronized ActivityHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityHelper();
        }
        return instance;
    }

    /** The saved language, or the system's while none is saved. */
    public Locale getLocale(Context context) {
        String saved = AppPreferences.getInstance(context).getLanguageJson();
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject json = new JSONObject(saved);
                return new Locale(json.optString("language"), json.optString("country"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Locale.getDefault();
    }

    /**
     * Sets the locale on the context's resources and returns the context to use with it: a
     * context made for that configuration, as attachBaseContext needs.
     */
    public Context applyLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
