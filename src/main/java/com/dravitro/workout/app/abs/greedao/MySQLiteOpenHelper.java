package com.dravitro.workout.app.abs.greedao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Opens the action log database, creating its table on the first open. Unlike
 * DaoMaster.DevOpenHelper it never drops the log.
 */
public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    public MySQLiteOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }
}
