/*
 * Divides the count by 1024 until it drops below 1024 or reaches GB, then prints one decimal with
 * US formatting; negatives print "0B".
 */
package com.raldavan.utils;

import java.util.Locale;

/**
 * Byte counts as text: "512B", "1.5KB", "3.2MB", "1.1GB".
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    public static String format(long bytes) {
        if (bytes < 1024) {
            return Math.max(0, bytes) + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Stops at GB, so 2 TiB (2199023255552 bytes) prints "2048.0GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
