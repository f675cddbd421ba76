package com.raldavan.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/** The live activities, oldest first; kept by the application's lifecycle callbacks. */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Stack<Activity> getActivities() {
        return activities;
    }

    /** Finishes every live activity. */
    public void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
