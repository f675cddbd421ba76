/*
 * Holds static start-up helpers. init stores the current connectivity in
 * AppConfig.networkAvailable. The date methods format the current moment in the device's default
 * time zone.
 */
package com.raldavan.util;

import com.raldavan.app.AppConfig;
import com.raldavan.config.AppContext;
import com.raldavan.utils.network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The old screens' start data: the network state and today's date. */
public final class DataInitializer {
    private DataInitializer() {
    }

    public static void init() {
        AppConfig.networkAvailable = NetworkUtils.isConnected(AppContext.context);
    }

    /** Today as yyyyMMdd. */
    public static String getCurrentDay() {
        // Locale.US keeps the digits ASCII whatever the device's language.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static String getCurrentYearString() {
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date());
    }
}
