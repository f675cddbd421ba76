/*
 * Gathers null-tolerant string tests, regex validators for phone, e-mail and URL text, and
 * conversions to numbers, clock times and text. Validators trim their input before matching and
 * answer false for null. Several public methods only forward to another under a second name:
 * hasText, isPhoneNumber, isValidPhone, formatTime, formatDuration, toKey and parseId.
 */
package com.raldavan.utils;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and conversions shared by the screens.
 */
public final class StringUtils {
    /**
     * Exactly eleven digits with a leading 1. Text with "+", spaces or dashes inside fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * The scheme may be http, https or ftp in any case, followed by text without whitespace.
     */
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean hasText(String s) {
        return isNotEmpty(s);
    }

    /** True for null or whitespace only. */
    public static boolean isBlank(String s) {
        // Unlike isEmpty, "  " counts as blank.
        return s == null || s.trim().length() == 0;
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return isMobile(s);
    }

    public static boolean isValidPhone(String s) {
        return isMobile(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatSeconds(int seconds) {
        // Negative input is clamped, so it prints "00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        // 3725 gives h=1, m=2, s=5, printed "1:02:05". 125 gives "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String formatTime(int seconds) {
        return formatSeconds(seconds);
    }

    public static String formatDuration(long seconds) {
        // The value is narrowed to int with a cast before formatting.
        return formatSeconds((int) seconds);
    }

    public static String replaceAll(String text, String regex, String replacement) {
        // Null stays null instead of throwing.
        return text == null ? null : text.replaceAll(regex, replacement);
    }

    /** Whole number of a number or numeric text; 0 when there is none. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            // Numbers truncate toward zero: 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        String s = value.toString().trim();
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            // "12" parses here. "3.7" and "1e3" fail and go to the double route, giving 3 and
            // 1000.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                // Casting a double to int saturates, so "99999999999" gives Integer.MAX_VALUE.
                // Text that is no number, such as "abc", reaches the inner catch and gives 0.
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** Id text as an int key (for SparseArrays); 0 when it is no number. */
    public static int toKey(Object id) {
        return toInt(id);
    }

    public static int parseId(Object id) {
        return toInt(id);
    }

    public static String valueOf(Object value) {
        // Null becomes the text "null", never a null reference; toText and toStringSafe behave the
        // same.
        return String.valueOf(value);
    }

    public static String toText(Object value) {
        return String.valueOf(value);
    }

    public static String toStringSafe(Object value) {
        return String.valueOf(value);
    }
}
