/*
 * Start-up of the process. onCreate fills AppContext, then registers lifecycle callbacks that keep
 * three things: ActivityStack, the started-activity count in ApplicationManager and
 * AppContext.currentActivity. It then sets up languages, skins and the reader library, and starts
 * LogService. The static push callback only stores the token it receives, under "pushToken".
 */
package com.raldavan.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.raldavan.base.ActivityStack;
import com.raldavan.business.locale.LocaleViews;
import com.raldavan.config.AppContext;
import com.raldavan.service.LogService;
import com.raldavan.utils.PrefsUtils;
import com.umeng.message.IUmengRegisterCallback;

import cn.com.teldadex.multilanguage.LanguageManager;
import skin.support.SkinCompatManager;
import skin.support.actionprocessbutton.app.SkinActionProcessButtonInflater;
import skin.support.cardview.app.SkinCardViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;
import skin.support.segmentgroup.app.SkinSegmentGroupInflater;
import org.geometerplus.zlibrary.ui.android.library.ZLApplicationHelper;

/**
 * The application: fills the context holder, tracks the live and the front activity, and sets up
 * the app-wide services before the first screen starts.
 */
public class RaldavanApplication extends Application {
    /** Keeps the device token the push service gives when it registers this device (the old start enables push with it). */
    public static IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            PrefsUtils.putString("pushToken", registrationId);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Filled before the activity callbacks are registered, because those callbacks write
        // AppContext.currentActivity.
        AppContext.init(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        LanguageManager.getInstance().initialize(
                LanguageManager.builder(this).setCustomViews(LocaleViews.customViews()).build());
        SkinCompatManager.withoutActivity(this)
                .addInflater(new SkinMaterialViewInflater())
                .addInflater(new SkinActionProcessButtonInflater())
                .addInflater(new SkinSegmentGroupInflater())
                .addInflater(new SkinCardViewInflater());
        ZLApplicationHelper.install(this);
        startLogUpload();
    }

    /** Uploads the behaviour log buffered by the previous runs, once per start. */
    private void startLogUpload() {
        Intent intent = new Intent(this, LogService.class);
        // From Android 8 (API 26), a background app may not start a plain service, so
        // startForegroundService is used. The service must then call startForeground soon, or the
        // system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStack.getInstance().getActivities().push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Paired with the decrement in onActivityStopped. Between two activities the count
            // stays above 0, because the new one starts before the old one stops. So
            // isInForeground holds true until the last one stops.
            ApplicationManager.getInstance().startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Set on resume, not on start, so it holds the activity in front. Listeners are told
            // after it is set, so they can read it.
            AppContext.currentActivity = activity;
            ActivityMonitor.getInstance().onActivityChanged();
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
            // Removes the activity wherever it sits in the stack, because activities need not be
            // destroyed in the order they were created.
            ActivityStack.getInstance().getActivities().remove(activity);
            // Cleared only when it still points to this activity, so a newer activity that resumed
            // first is kept.
            if (AppContext.currentActivity == activity) {
                AppContext.currentActivity = null;
            }
        }
    }
}
