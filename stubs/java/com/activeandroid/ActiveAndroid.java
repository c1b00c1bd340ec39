/*
 * Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry serves: only the members
 * this app calls, backed by Android's own SQLite.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.util.ReflectionUtils;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        String name = (String) ReflectionUtils.getMetaData(context, "AA_DB_NAME");
        Integer version = ReflectionUtils.getMetaData(context, "AA_DB_VERSION");
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name == null ? "Application.db" : name,
                null, version == null ? 1 : version) {
            // onCreate creates no tables here, unlike ActiveAndroid, which creates one per model;
            // Model.tableName creates each on first use.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        Model.createdTables.clear();
    }

    public static synchronized void dispose() {
        if (helper != null) helper.close();
        helper = null;
        Model.createdTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
