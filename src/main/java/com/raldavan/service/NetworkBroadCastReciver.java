package com.raldavan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldavan.app.AppConfig;
import com.raldavan.utils.network.NetworkUtils;

/** Keeps the old screens' network flag as the connection changes. */
public class NetworkBroadCastReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppConfig.networkAvailable = NetworkUtils.isConnected(context);
    }
}
