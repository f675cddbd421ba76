/*
 * Lazily builds a notification, keeps it in a static field and returns that cached object on later
 * calls. On Android O and later, it first registers a silent channel "2" that the builder then
 * targets.
 */
package org.geometerplus.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationAdapter {

    /**
     * Null until the first getInstance call, and the context passed then is the one used to build
     * it.
     */
    private static Notification notification;

    public static Notification getInstance(Context context) {
        if (notification == null) {

            synchronized (NotificationAdapter.class) {
                notification = initNotification(context);
            }

        }
        return notification;
    }

    private static Notification initNotification(Context context) {

        // Channels exist only from API 26, so older versions skip registration and the compat
        // builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "default NotificationAdapter";
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel mChannel = new NotificationChannel("2", name, importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // This id must match the one given to the channel above.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "2");
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        return mBuilder.build();
    }
}
