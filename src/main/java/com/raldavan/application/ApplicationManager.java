package com.raldavan.application;

/** Whether the app has a started activity; kept by the application's lifecycle callbacks. */
public class ApplicationManager {
    private static final ApplicationManager INSTANCE = new ApplicationManager();
    int startedActivities;

    public static ApplicationManager getInstance() {
        return INSTANCE;
    }

    public boolean isInForeground() {
        return startedActivities > 0;
    }
}
