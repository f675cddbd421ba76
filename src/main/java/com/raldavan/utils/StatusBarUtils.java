/*
 * Looks up the framework's status_bar_height dimension by name and returns its pixel size, or 0
 * when no such resource id exists.
 */
package com.raldavan.utils;

import android.content.Context;

/**
 * Status bar height from the framework dimension.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
