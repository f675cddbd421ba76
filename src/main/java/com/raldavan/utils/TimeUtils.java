/*
 * Formats and compares epoch-millisecond times; Calendar and SimpleDateFormat both use the
 * device's default time zone.
 */
package com.raldavan.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of voice items (milliseconds since the epoch).
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** "yyyy-MM-dd", e.g. the day a voice item went online. */
    public static String formatTime(long millis) {
        // A new formatter on every call, since SimpleDateFormat instances must not be shared
        // across threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Same calendar day means the same year and the same day of the year.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /** In the current week, weeks starting on Monday. */
    public static boolean isThisWeek(long millis) {
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar then = Calendar.getInstance();
        then.setFirstDayOfWeek(Calendar.MONDAY);
        then.setTimeInMillis(millis);
        // (DAY_OF_WEEK + 5) % 7 counts days since Monday: Sunday (1) gives 6, Monday (2) gives 0,
        // Wednesday (4) gives 2. Subtracting that count moves each date back to its week's Monday.
        now.add(Calendar.DAY_OF_MONTH, -((now.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        then.add(Calendar.DAY_OF_MONTH, -((then.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // Both times fall in one week exactly when their Mondays share year and day of the year.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
