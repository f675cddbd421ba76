package com.raldavan.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.widget.MessageDialog;

import java.io.File;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Process-wide holder of the application context, the activity in front and screen/storage
 * helpers. The application class fills it at start.
 */
public class AppContext {
    public static Context context;
    public static Application application;
    public static Activity currentActivity;
    /** Number of leading items of an audio album that may be played without access rights. */
    public static int freeAudioCount = 3;
    /** Units of a magazine (or other) voice album whose text may be opened without a licence. */
    public static int magazineFreeCount = 3;
    public static int albumFreeCount = 3;
    private static int badgeCount;

    public static void init(Application app) {
        application = app;
        context = app.getApplicationContext();
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Root under which the app keeps its folders: external storage when mounted, else the files dir. */
    public static String getStoragePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getRootPath() {
        return getStoragePath();
    }

    public static String getImageDir() {
        return mkdirs(getStoragePath() + "/.bookan/image");
    }

    public static String getPaperDir() {
        return mkdirs(getStoragePath() + "/.bookan/paper");
    }

    private static String mkdirs(String path) {
        new File(path).mkdirs();
        return path;
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The distribution channel the app was built for. */
    public static String getChannel(Context ctx) {
        return cn.com.teldadex.BuildConfig.FLAVOR;
    }

    /** The app's id at the WeChat open platform. */
    public static String getWechatAppId() {
        return "WX_APP_ID";
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDebuggable(Context ctx) {
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isActivityFinish(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Sets the launcher badge (where the launcher shows one) to the number of unread messages. */
    public static void setBadgeCount(int count) {
        badgeCount = count;
        ShortcutBadger.applyCount(context, count);
    }

    public static int getBadgeCount() {
        return badgeCount;
    }

    /** True when no person is signed in (a guest): the user is then asked to sign in. */
    public static boolean needLogin(final Activity activity, String message) {
        if (AppConfig2.loginType != 2) {
            return false;
        }
        new MessageDialog(activity, null, message, false).setOnCommitListener(new MessageDialog.OnCommitListener() {
            @Override
            public void commit() {
                activity.startActivity(new Intent(activity, LoginV2Activity.class));
            }
        });
        return true;
    }
}
