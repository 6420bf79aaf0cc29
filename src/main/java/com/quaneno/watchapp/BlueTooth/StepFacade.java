package com.quaneno.watchapp.BlueTooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The watch's step records, kept in SQLite on the phone until they are uploaded.
 * Callers hand and query epoch milliseconds; the Steps it returns hold seconds.
 */
public class StepFacade {

    private static final String TABLE = "steps";

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "steps.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "starttime INTEGER, endtime INTEGER, type INTEGER, count INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static DbHelper helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase db(Context context) {
        if (helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DbHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /** Stores one record; start and end in milliseconds. */
    public static void addStep(Context context, long startTime, long endTime, int type, int count) {
        ContentValues values = new ContentValues();
        values.put("starttime", startTime);
        values.put("endtime", endTime);
        values.put("type", type);
        values.put("count", count);
        db(context).insert(TABLE, null, values);
    }

    /** The records whose end lies in [startTime, endTime] (milliseconds), oldest first. */
    public static ArrayList<Steps> getStepsList(Context context, long startTime, long endTime) {
        ArrayList<Steps> list = new ArrayList<Steps>();
        Cursor c = db(context).query(TABLE, new String[]{"starttime", "endtime", "type", "count"},
                "endtime >= ? AND endtime <= ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                null, null, "endtime");
        while (c.moveToNext()) {
            list.add(new Steps(c.getLong(0) / 1000, c.getLong(1) / 1000, c.getInt(2), c.getInt(3)));
        }
        c.close();
        return list;
    }

    /** Deletes the records whose end lies in [startTime, endTime] (milliseconds). */
    public static void deleteSteps(Context context, long startTime, long endTime) {
        db(context).delete(TABLE, "endtime >= ? AND endtime <= ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)});
    }

    public static void deleteAll(Context context) {
        db(context).delete(TABLE, null, null);
    }
}
