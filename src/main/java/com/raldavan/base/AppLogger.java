/*
 * Singleton that passes error messages to the static Logger.e, for callers that use an instance
 * instead of static calls.
 */
package com.raldavan.base;

import com.raldavan.utils.Logger;

/**
 * Instance-style front of {@link Logger}.
 */
public final class AppLogger {
    private static final AppLogger INSTANCE = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void e(String msg) {
        Logger.e(msg);
    }
}
