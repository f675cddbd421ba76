package com.raldavan.config;

/** Flags one screen sets for others to see. */
public class AppFlags {
    /** Set when issues were deleted from the collection. */
    public static boolean deleteFlag;
    /** Set when the stores must load their categories from the server again. */
    public static boolean needRefresh;
    /** Set when the user's subscriptions changed. */
    public static boolean subscriptionChanged;
    /** Preference key of the downloaded organisation skin's id. */
    public static final String SKIN_ID = "skinId";
}
