package com.raldavan.config;

/**
 * Constants of the app.
 */
public final class Constants {
    /** The buffered behaviour log: one JSON entry a line, uploaded and removed by LogService. */
    public static final String LOG_FILE_PATH = AppContext.getStoragePath() + "/.bookan/log/log.txt";
    /** Preference key (per user id) telling that the subscription recommendation was shown. */
    public static final String SUBSCRIBE_KEY_TEMPLATE = "subscribe_recommend_{useid}";

    /** Kinds of voice albums (as the voice server numbers them). */
    public enum AlbumType {
        Magazine(1), NewsTop(3), Reading(6);

        private final int value;

        AlbumType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Constants() {
    }
}
