/*
 * Stores download records in one SQLite table and reads them back by row id or by package name. A
 * lazily created SQLiteOpenHelper, reached only through the synchronized db method, owns the
 * connection and is rebuilt if a different application context arrives. insertRecord writes every
 * Record field and returns the new row id, which WZAdWebView hands to DownloadService so the row
 * can be found again with getRecord. Both lookups go through query, which returns the newest
 * matching row or null.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download records, in SQLite.
 */
public class DatabaseUtils {
    private static final String TABLE = "record";
    /**
     * Reached only through db, so its creation stays synchronized.
     */
    private static DbHelper helper;

    private static class DbHelper extends SQLiteOpenHelper {
        final Context context;

        DbHelper(Context context) {
            // Built from the application context, so the helper doesn't keep an activity alive.
            super(context.getApplicationContext(), "altavel_adsdk.db", null, 1);
            this.context = context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names must match the keys used in insertRecord and query. _id is
            // AUTOINCREMENT, so the ids of deleted rows are not reused.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                    + " pkgName TEXT, cname TEXT, iaction INTEGER, downsucc TEXT, installsucc TEXT,"
                    + " appactive TEXT, apkmd5 TEXT, sin INTEGER, rpt INTEGER, appname TEXT,"
                    + " appicon TEXT, reportTasksFlag INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        // Compared by identity, so a different application context replaces the helper.
        if (helper == null || helper.context != context.getApplicationContext()) {
            helper = new DbHelper(context);
        }
        // One writable handle serves reads and writes alike, and the helper caches the open
        // database.
        return helper.getWritableDatabase();
    }

    public static long insertRecord(Context context, Record record) {
        ContentValues values = new ContentValues();
        values.put("url", record.getUrl());
        values.put("pkgName", record.getPkgName());
        values.put("cname", record.getCname());
        values.put("iaction", record.getIaction());
        values.put("downsucc", record.getDownsucc());
        values.put("installsucc", record.getInstallsucc());
        values.put("appactive", record.getAppactive());
        values.put("apkmd5", record.getApkmd5());
        values.put("sin", record.getSin());
        values.put("rpt", record.getRpt());
        values.put("appname", record.getAppname());
        values.put("appicon", record.getAppicon());
        values.put("reportTasksFlag", record.getReportTasksFlag());
        // Returns the new _id, or -1 on failure, as SQLiteDatabase.insert does.
        return db(context).insert(TABLE, null, values);
    }

    public static Record getRecord(Context context, long id) {
        return query(context, "_id = ?", String.valueOf(id));
    }

    /** The latest download of a package. */
    public static Record getRecordByPkgName(Context context, String pkgName) {
        // Several rows can share a package, and query picks the newest of them.
        return query(context, "pkgName = ?", pkgName);
    }

    private static Record query(Context context, String where, String arg) {
        // A limit of 1 with _id descending returns the newest match, because _id grows with each
        // insert.
        Cursor c = db(context).query(TABLE, null, where, new String[]{arg}, null, null, "_id DESC", "1");
        try {
            // No match gives null, not an empty Record.
            if (!c.moveToFirst()) {
                return null;
            }
            Record r = new Record();
            // getColumnIndexOrThrow fails loudly if a column is missing instead of reading a wrong
            // index.
            r.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
            r.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
            r.setPkgName(c.getString(c.getColumnIndexOrThrow("pkgName")));
            r.setCname(c.getString(c.getColumnIndexOrThrow("cname")));
            r.setIaction(c.getInt(c.getColumnIndexOrThrow("iaction")));
            r.setDownsucc(c.getString(c.getColumnIndexOrThrow("downsucc")));
            r.setInstallsucc(c.getString(c.getColumnIndexOrThrow("installsucc")));
            r.setAppactive(c.getString(c.getColumnIndexOrThrow("appactive")));
            r.setApkmd5(c.getString(c.getColumnIndexOrThrow("apkmd5")));
            r.setSin(c.getInt(c.getColumnIndexOrThrow("sin")));
            r.setRpt(c.getInt(c.getColumnIndexOrThrow("rpt")));
            r.setAppname(c.getString(c.getColumnIndexOrThrow("appname")));
            r.setAppicon(c.getString(c.getColumnIndexOrThrow("appicon")));
            r.setReportTasksFlag(c.getInt(c.getColumnIndexOrThrow("reportTasksFlag")));
            return r;
        } finally {
            // The cursor is closed on every path, including the early null return.
            c.close();
        }
    }
}
