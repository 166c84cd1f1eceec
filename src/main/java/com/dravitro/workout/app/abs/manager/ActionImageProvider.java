package com.dravitro.workout.app.abs.manager;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

/**
 * Finds an action's frames: the images in the assets folder actions/&lt;id&gt;, in name order.
 */
public class ActionImageProvider {
    private static final String FOLDER = "actions/";

    private static ActionImageProvider instance;

    private final Context context;

    public ActionImageProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActionImageProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ActionImageProvider(context);
        }
        return instance;
    }

    /** The frames' asset paths, e.g. "actions/5/1.png"; none for an id with no folder. */
    public String[] getImages(String actionId) {
        String folder = FOLDER + actionId;
        try {
            String[] names = context.getAssets().list(folder);
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                names[i] = folder + "/" + names[i];
            }
            return names;
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }
}
