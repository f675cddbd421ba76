package com.raldavan.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raldavan.model.XGTextMessageModel;

/**
 * Receives a pushed text message (string extras "title", "content" and "custom", the custom
 * content) and hands it to {@link PushService}. It stands where the push SDK's message receiver
 * would; the SDK is not part of this build.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XGTextMessageModel message = new XGTextMessageModel(intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getStringExtra("custom"));
        Intent service = new Intent(context, PushService.class).putExtra("xg_push_textmessage", message);
        // PushService goes to the foreground as it starts, which Android O and later require.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
