/*
 * Stores search keywords in a SQLite table, one row per search with its resource type and search
 * type, under a user id and bucket. One helper is shared through getInstance, which replaces it
 * when AppContext.context changes. insert adds rows, delete clears a user's bucket or one keyword
 * in it, and query reads a bucket newest first. Both load methods run on the caller's thread and
 * pass their list to the callback before returning; loadHistory builds on query and keeps only the
 * keyword column.
 */
package com.raldavan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldavan.config.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The keywords a user searched, with the resource type and search type of each search, per user
 * and bucket, newest first.
 */
public class SearchHistoryManager extends SQLiteOpenHelper {
    public interface HistoryLoadCallback {
        /** Maps with "key" (String), "resourceType" and "searchType" (Integer). */
        void onLoaded(List<HashMap<String, Object>> list);
    }

    /** The middle-version search screens' history: the keywords only. */
    public interface HistoryCallback {
        void onLoaded(List<String> keywords);
    }

    private static final String TABLE = "search_history";
    private static SearchHistoryManager instance;
    private final Context context;

    private SearchHistoryManager(Context context) {
        super(context, "search_history.db", null, 1);
        this.context = context;
    }

    /** The history of the application's context (a new application gets its own file). */
    public static synchronized SearchHistoryManager getInstance() {
        // The helper is tied to the context it was built with, so when AppContext.context changes,
        // the old database is closed before a new helper is created on the new context.
        if (instance == null || instance.context != AppContext.context) {
            if (instance != null) {
                instance.close();
            }
            instance = new SearchHistoryManager(AppContext.context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT _id grows with each insert, which is what lets query order by _id DESC
        // to put the newest search first.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, resourceType INTEGER,"
                + " searchType INTEGER, userId INTEGER, bucket INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every call adds a row, even for a keyword already stored, so searching the same word twice
     * gives two history entries.
     */
    public void insert(String key, int resourceType, int searchType, int userId, int bucket) {
        ContentValues values = new ContentValues();
        values.put("keyword", key);
        values.put("resourceType", resourceType);
        values.put("searchType", searchType);
        values.put("userId", userId);
        values.put("bucket", bucket);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Deletes the user's entries of this keyword in the bucket; a null keyword deletes them all. */
    public void delete(int userId, int bucket, String key) {
        if (key == null) {
            getWritableDatabase().delete(TABLE, "userId=? AND bucket=?", new String[]{String.valueOf(userId), String.valueOf(bucket)});
        } else {
            getWritableDatabase().delete(TABLE, "userId=? AND bucket=? AND keyword=?",
                    new String[]{String.valueOf(userId), String.valueOf(bucket), key});
        }
    }

    public void query(int userId, int bucket, HistoryLoadCallback callback) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        // The column order here fixes the indexes read below: 0 is keyword, 1 is resourceType and
        // 2 is searchType. When no rows match, the callback still gets an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"keyword", "resourceType", "searchType"},
                "userId=? AND bucket=?", new String[]{String.valueOf(userId), String.valueOf(bucket)}, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("key", cursor.getString(0));
                map.put("resourceType", cursor.getInt(1));
                map.put("searchType", cursor.getInt(2));
                list.add(map);
            }
        } finally {
            cursor.close();
        }
        callback.onLoaded(list);
    }

    /** The user's keywords in the bucket, newest first. */
    public void loadHistory(int userId, int bucket, HistoryCallback callback) {
        final List<String> keywords = new ArrayList<>();
        // This works only because query calls its callback synchronously, so keywords is filled
        // before the next line passes it on.
        query(userId, bucket, new HistoryLoadCallback() {
            @Override
            public void onLoaded(List<HashMap<String, Object>> list) {
                for (HashMap<String, Object> item : list) {
                    keywords.add((String) item.get("key"));
                }
            }
        });
        callback.onLoaded(keywords);
    }
}
