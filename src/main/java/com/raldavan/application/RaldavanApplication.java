package com.raldavan.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.raldavan.base.ActivityStack;
import com.raldavan.business.locale.LocaleViews;
import com.raldavan.config.AppContext;

import cn.com.teldadex.multilanguage.LanguageManager;

/**
 * The application: fills the context holder, tracks the live and the front activity, and sets up
 * the app-wide services before the first screen starts.
 */
public class RaldavanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        LanguageManager.getInstance().initialize(
                LanguageManager.builder(this).setCustomViews(LocaleViews.customViews()).build());
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStack.getInstance().getActivities().push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ApplicationManager.getInstance().startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppContext.currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ApplicationManager.getInstance().startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().getActivities().remove(activity);
            if (AppContext.currentActivity == activity) {
                AppContext.currentActivity = null;
            }
        }
    }
}
