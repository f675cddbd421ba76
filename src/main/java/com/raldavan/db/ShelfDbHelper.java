package com.raldavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's SQLite file. Collections, reading history and downloads each have a personal table
 * (rows owned by a user id) and an organisation table (rows owned by an instance id).
 */
class ShelfDbHelper extends SQLiteOpenHelper {
    private static ShelfDbHelper instance;
    private final Context context;

    private ShelfDbHelper(Context context) {
        super(context, "shelf.db", null, 1);
        this.context = context;
    }

    static synchronized SQLiteDatabase db() {
        if (instance == null || instance.context != AppContext.context) {
            if (instance != null) {
                instance.close();
            }
            instance = new ShelfDbHelper(AppContext.context);
        }
        return instance.getWritableDatabase();
    }

    /** True when the rows of the current account are the personal ones. */
    static boolean personal() {
        return AppConfig2.loginType == 1;
    }

    /** The owner id of the current account's rows in a personal or organisation table. */
    static int owner(boolean personal) {
        return personal ? AppConfig2.getUserId() : AppConfig2.getInstanceId();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"collect_user", "collect_local", "history_user", "history_local"}) {
            db.execSQL("CREATE TABLE " + table + " (owner INTEGER, issue_id TEXT, json TEXT)");
        }
        for (String table : new String[]{"download_user", "download_org"}) {
            db.execSQL("CREATE TABLE " + table + " (owner INTEGER, issue_id TEXT, read_type TEXT, json TEXT, progress INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The JSON of an issue table's rows for one owner, oldest first. */
    static List<String> jsonRows(String table, int owner) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = db().query(table, new String[]{"json"}, "owner = ?", new String[]{String.valueOf(owner)},
                null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    static void insert(String table, ContentValues values) {
        db().insert(table, null, values);
    }

    static void delete(String table, String where, String... args) {
        db().delete(table, where, args);
    }
}
