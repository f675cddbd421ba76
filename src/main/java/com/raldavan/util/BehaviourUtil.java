package com.raldavan.util;

import com.google.gson.JsonObject;
import com.raldavan.config.Constants;
import com.raldavan.utils.FileUtils;

/** The old screens' behaviour records (page in/out), written to the log that LogService uploads. */
public class BehaviourUtil {

    public static void record(int page, String action, String extra) {
        JsonObject log = new JsonObject();
        log.addProperty("page", page);
        log.addProperty("action", action);
        log.addProperty("extra", extra);
        log.addProperty("time", System.currentTimeMillis() / 1000);
        FileUtils.appendFile(Constants.LOG_FILE_PATH, log + "\n");
    }
}
