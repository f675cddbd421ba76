/*
 * Reports whether the device's active network is connected, and whether that network is Wi-Fi, by
 * asking ConnectivityManager through the application context. The overload without arguments
 * passes AppContext.context, so that field must be set before it is called.
 */
package com.raldavan.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldavan.config.AppContext;

/**
 * Connection state from {@link ConnectivityManager}.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Uses the application context in {@link AppContext}. */
    public static boolean isConnected() {
        return isConnected(AppContext.context);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A null NetworkInfo (no service or no active network) counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * This and isNetworkConnected both return exactly isConnected(context), and neither looks at
     * the network type.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi network that is still connecting returns false, because the connected check
        // comes first.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null, which every caller here treats as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
