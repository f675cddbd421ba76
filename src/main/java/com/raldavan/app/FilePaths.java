package com.raldavan.app;

import com.raldavan.config.AppContext;

/** Files of the old screens. */
public final class FilePaths {
    private FilePaths() {
    }

    /** The behaviour log while it is being uploaded. */
    public static String logUploadPath = AppContext.getStoragePath() + "/raldavan_log_upload.txt";
}
