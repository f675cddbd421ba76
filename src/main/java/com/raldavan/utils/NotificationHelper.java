/*
 * Holds one NotificationCompat.Builder and posts it under the id given at construction. The
 * constructor registers the "messages" channel on Android O and later. build() returns the
 * notification without posting it. show() sets content, icon and defaults on the same builder and
 * posts it, so later calls reuse earlier settings.
 */
package com.raldavan.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.com.teldadex.R;

/** Builds and posts one notification, under its id, on the app's message channel. */
public class NotificationHelper {
    private static final String CHANNEL_ID = "messages";

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    private final int id;

    public NotificationHelper(Context context, int id) {
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Older systems take the channel id from the builder and
        // ignore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The logo is only the starting icon; show replaces it with its smallIcon argument.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.logo);
    }

    /** The notification as built so far. */
    public Notification build() {
        return builder.build();
    }

    public void show(PendingIntent contentIntent, int smallIcon, String ticker, String title, String text,
                     boolean autoCancel, boolean sound, boolean vibrate) {
        // Sound and vibrate become a DEFAULT_SOUND | DEFAULT_VIBRATE bitmask; with both false the
        // value is 0, giving a silent notification.
        builder.setContentIntent(contentIntent).setSmallIcon(smallIcon).setTicker(ticker)
                .setContentTitle(title).setContentText(text).setAutoCancel(autoCancel)
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0));
        // Posting again under the same id replaces the shown notification rather than adding one.
        manager.notify(id, builder.build());
    }
}
