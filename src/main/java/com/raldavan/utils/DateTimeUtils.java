package com.raldavan.utils;

/**
 * Time stamps and durations as text.
 */
public final class DateTimeUtils {
    private static final long[] UNIT_MS = {24L * 3600 * 1000, 3600L * 1000, 60L * 1000, 1000L};
    private static final String[] UNIT_NAMES = {"天", "小时", "分钟", "秒"};

    private DateTimeUtils() {
    }

    /** Current time in milliseconds. */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * A duration as days/hours/minutes/seconds, from its largest non-zero unit on and at most
     * {@code units} units long: 90 000 ms with 3 gives "1分钟30秒".
     */
    public static String formatTime(long millis, int units) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        for (int i = 0; i < UNIT_MS.length && used < units; i++) {
            long n = millis / UNIT_MS[i];
            millis %= UNIT_MS[i];
            if (n > 0 || used > 0) {
                sb.append(n).append(UNIT_NAMES[i]);
                used++;
            }
        }
        return sb.length() == 0 ? "0" + UNIT_NAMES[UNIT_NAMES.length - 1] : sb.toString();
    }
}
