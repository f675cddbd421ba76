/*
 * Reads the whole behaviour log file, posts its text to "/log/upload" and deletes the file when
 * the server answers code 1.
 */
package com.raldavan.message;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.FilePaths;
import com.raldavan.utils.FileUtils;

import java.io.File;

/** Sends the old screens' behaviour log (one record a line) to the server, then empties it. */
public final class LogUploader {
    private static final LogUploader INSTANCE = new LogUploader();

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    public void upload() {
        final File log = new File(FilePaths.logUploadPath);
        String text = FileUtils.readFile(log.getPath());
        // A null or empty text means nothing is sent and no request is made.
        if (text == null || text.isEmpty()) {
            return;
        }
        HttpRequestManager.getInstance().postUserRequest("/log/upload", text, new ApiCallbacks.LoginCallback() {
            @Override
            public void onResult(int code, Object data) {
                // On any other code the file stays, so its records are sent again by the next
                // upload.
                if (code == 1) {
                    log.delete();
                }
            }
        });
    }
}
