/*
 * Reads and writes single values in one private preferences file, looked up on every call through
 * AppContext.context. That context must be set before the first call. Every write goes through
 * apply(), so the new value is readable at once and saved to disk in the background. Download
 * resume offsets are stored as longs under "breakpoint_" plus the issue id.
 */
package com.raldavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldavan.config.AppContext;

/**
 * The app's one preferences file, reached through the application context in {@link AppContext}.
 */
public final class PrefsUtils {
    private static final String FILE_NAME = "app_prefs";
    private static final String BREAK_POINT_PREFIX = "breakpoint_";

    private PrefsUtils() {
    }

    private static SharedPreferences prefs() {
        // The platform caches one SharedPreferences per file name, so repeated lookups return the
        // same object.
        return AppContext.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Overloads are chosen by argument type: put(k, true) stores a boolean.
     */
    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    /**
     * put(k, 1.5f) stores a float. An int argument such as put(k, 1) also lands here by widening
     * and is stored as 1.0f.
     */
    public static void put(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Bytes already downloaded of an issue's file, for resuming; 0 when none are recorded. */
    public static long getBreakPoint(String issueId) {
        // Issue "42" is read from key "breakpoint_42".
        return prefs().getLong(BREAK_POINT_PREFIX + issueId, 0L);
    }

    public static void saveBreakPoint(String issueId, long bytes) {
        prefs().edit().putLong(BREAK_POINT_PREFIX + issueId, bytes).apply();
    }

    public static void removeBreakPoint(String issueId) {
        remove(BREAK_POINT_PREFIX + issueId);
    }
}
