/*
 * Every public method formats the message and passes the first Throwable argument, if any, to
 * android.util.Log as the trace. d, v, i, warn and e call Log directly; debug and debugFormat
 * forward to d, info and log forward to i, and error and eFormat forward to e. A Throwable used
 * with %s therefore appears twice: its toString in the text and its full trace.
 */
package com.raldavan.utils;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * App-wide log helper over {@link android.util.Log} with one tag. Messages with arguments are
 * formatted with {@link String#format}; a Throwable among the arguments is logged with its trace.
 */
public final class Logger {
    private static final String TAG = "Raldavan";

    private Logger() {
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args), throwableOf(args));
    }

    public static void debug(String msg, Object... args) {
        d(msg, args);
    }

    public static void debugFormat(String msg, Object... args) {
        d(msg, args);
    }

    public static void v(String msg, Object... args) {
        Log.v(TAG, format(msg, args), throwableOf(args));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args), throwableOf(args));
    }

    public static void info(String msg, Object... args) {
        i(msg, args);
    }

    public static void log(String msg, Object... args) {
        i(msg, args);
    }

    public static void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args), throwableOf(args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args), throwableOf(args));
    }

    public static void error(String msg, Object... args) {
        e(msg, args);
    }

    public static void eFormat(String msg, Object... args) {
        e(msg, args);
    }

    /**
     * A null message logs as "null". With no arguments the message is returned untouched, so a
     * literal "%" in it is kept.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // For example, ("readFile %s", e) puts the exception's toString in place of %s.
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not fit its arguments falls back to appending them with spaces:
            // ("x %d", "a") gives "x %d a".
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    /**
     * Returns the first Throwable found; null when there is none.
     */
    private static Throwable throwableOf(Object... args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
        }
        return null;
    }
}
