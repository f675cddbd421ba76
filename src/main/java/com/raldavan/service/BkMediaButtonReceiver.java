/*
 * Routes hardware media-button broadcasts to a service in this app. onReceive first looks for a
 * service in this package that handles the media-button action and starts it directly with the
 * original intent. Failing that, it looks for a media browser service, holds the broadcast open
 * with goAsync and connects a MediaBrowserCompat. BrowserConnectionCallback then forwards the key
 * event through a MediaControllerCompat and disconnects, finishing the broadcast. If neither
 * service exists, a toast is shown.
 */
package com.raldavan.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.RemoteException;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.raldavan.utils.Logger;

import java.util.List;

public class BkMediaButtonReceiver extends MediaButtonReceiver {

    /**
     * From Android O on, a background start has to be a foreground-service start, so the started
     * service is expected to call startForeground promptly.
     */
    private static void startServiceCompat(Context context, Intent startIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }

    /**
     * Resolves an action to a service declared in this package only, since setPackage restricts
     * the query. Returns null when nothing matches and takes the first result when several do.
     */
    private static ComponentName findServiceComponent(Context context, String sessionActionClassName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(sessionActionClassName);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);
        return resolveInfos.size() < 1 ? null : new ComponentName(
                resolveInfos.get(0).serviceInfo.packageName,
                resolveInfos.get(0).serviceInfo.name);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_MEDIA_BUTTON intents that carry a KeyEvent extra are handled; anything else,
        // including a null intent, is logged and dropped.
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            Logger.e("Ignore unsupported intent: " + intent);
            return;
        }

        ComponentName serviceComponent = findServiceComponent(context, Intent.ACTION_MEDIA_BUTTON);

        if (null != serviceComponent) {
            // The same intent, KeyEvent extra included, is redirected to the found service so that
            // service can read the key itself.
            intent.setComponent(serviceComponent);
            startServiceCompat(context, intent);
        } else {
            serviceComponent = findServiceComponent(context, MediaBrowserService.SERVICE_INTERFACE);
            if (null != serviceComponent) {
                // goAsync keeps the broadcast alive after onReceive returns, so the callback must
                // call finish on every connection outcome or the broadcast stays open.
                PendingResult pendingResult = goAsync();
                // The application context is used because the connection outlives this receiver's
                // call.
                Context app = context.getApplicationContext();
                BrowserConnectionCallback connectionCallback = new BrowserConnectionCallback(app, intent, pendingResult);
                MediaBrowserCompat mediaBrowser = new MediaBrowserCompat(app, serviceComponent, connectionCallback, null);
                // The browser is handed over after construction because each needs the other: the
                // browser needs the callback to be built, and the callback needs the browser for
                // the session token and for disconnecting.
                connectionCallback.setBrowser(mediaBrowser);
                mediaBrowser.connect();
            } else {
                Toast.makeText(context, "\u8be5\u8bbe\u5907\u6682\u4e0d\u652f\u6301\u7ebf\u63a7\uff0c\u975e\u5e38\u62b1\u6b49\uff01", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps what is needed once the asynchronous connect completes: the original intent with its
     * KeyEvent, and the pending broadcast that must be finished.
     */
    private static class BrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        private final Context context;
        private final Intent intent;
        private final PendingResult pendingResult;
        private MediaBrowserCompat browser;

        BrowserConnectionCallback(Context context, Intent intent, PendingResult pendingResult) {
            this.context = context;
            this.intent = intent;
            this.pendingResult = pendingResult;
        }

        void setBrowser(MediaBrowserCompat browser) {
            this.browser = browser;
        }

        @Override
        public void onConnected() {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            try {
                // Retrieve MediaControllerCompat from a MediaSessionCompat within the service.
                // The controller can be then used to send media key events.
                MediaControllerCompat mediaController = new MediaControllerCompat(context, browser.getSessionToken());
                // Dispatch the media key event through the transport controls.
                mediaController.dispatchMediaButtonEvent(keyEvent);
            } catch (RemoteException e) {
                Logger.e("Failed to create a media controller", e);
            }
            // Disconnect runs after dispatch whether or not the controller could be created.
            disconnectAndFinish();
        }

        @Override
        public void onConnectionSuspended() {
            disconnectAndFinish();
        }

        @Override
        public void onConnectionFailed() {
            disconnectAndFinish();
        }

        /**
         * Shared exit for the connected, suspended and failed outcomes: it releases the browser
         * connection and ends the goAsync broadcast.
         */
        private void disconnectAndFinish() {
            browser.disconnect();
            pendingResult.finish();
        }
    }

}
