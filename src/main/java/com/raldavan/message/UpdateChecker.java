package com.raldavan.message;

import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.AppConfig;
import com.raldavan.util.DataInitializer;

/** Asks the server once a day whether a newer version exists; the upgrade listener gets the answer. */
public final class UpdateChecker {
    private static final UpdateChecker INSTANCE = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    /** @param mode 0: a check at start */
    public void check(int mode) {
        AppConfig.setLastCheckDay(DataInitializer.getCurrentDay());
        HttpRequestManager.getInstance().checkUpgrade();
    }
}
