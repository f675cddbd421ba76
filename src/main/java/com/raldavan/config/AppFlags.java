package com.raldavan.config;

/** Flags one screen sets for others to see. */
public class AppFlags {
    /** Set when issues were deleted from the collection. */
    public static boolean deleteFlag;
}
