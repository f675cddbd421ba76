package com.raldavan.app;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raldavan.config.AppContext;
import com.raldavan.utils.network.NetworkUtils;
import com.umeng.message.PushAgent;

/**
 * The old screens' context holder: the application context (the main one's), screen, network
 * and version helpers, and the push alias task.
 */
public class AppContextHolder {
    /** The magazine the old reader shows, for its share links. */
    public static int magazineId;

    /** Gives the push service one alias of this device (e.g. the user id under "RALDAVAN_USERID"). */
    public static class PostTask extends AsyncTask<Void, Void, Void> {
        private final String alias;
        private final String type;

        public PostTask(String alias, String type) {
            this.alias = alias;
            this.type = type;
        }

        @Override
        protected Void doInBackground(Void... params) {
            PushAgent.getInstance(AppContext.context).addAlias(alias, type);
            return null;
        }
    }

    public static int getScreenWidth(Context ctx) {
        return AppContext.getScreenWidth(ctx);
    }

    public static int getAppVersion() {
        return AppContext.getVersionCode();
    }

    public static int getMagazineId() {
        return magazineId;
    }

    /** The old user and organisation, under which the old screens cache their lists. */
    public static String getUserKey() {
        return AppConfig.getUserId() + "_" + AppConfig.getOrgId();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(AppContext.context);
    }

    public static boolean isWifiConnected() {
        return NetworkUtils.isWifi(AppContext.context);
    }

    public static void showToast(String msg) {
        Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show();
    }
}
