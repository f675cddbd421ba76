package com.raldavan.activity;

import android.app.Activity;

/** Leaves the screen once the soft keyboard had time to close. */
class BackDelayRunnable implements Runnable {
    private final Activity activity;

    BackDelayRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
