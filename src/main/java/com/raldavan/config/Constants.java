package com.raldavan.config;

/**
 * Fixed keys and values the screens share.
 */
public class Constants {
    /** Preference key (per user id) telling that the subscription recommendation was shown. */
    public static final String SUBSCRIBE_KEY_TEMPLATE = "subscribe_recommend_{useid}";
}
