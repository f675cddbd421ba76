// Stand-in for the WeakHandler library (not served): a Handler wrapper with the members this app calls.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Posts and sends through a private Handler. The Handler reaches the message callback only
 * through a weak reference, while this object keeps the strong one, so a queued message does not
 * keep the callback's owner alive after the owner drops this object.
 */
public class WeakHandler {

    /** Held here so the handler's weak reference stays valid while this object lives. */
    private final Handler.Callback callback;
    private final Handler handler;

    public WeakHandler() {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), null);
    }

    public WeakHandler(Looper looper) {
        this(looper, null);
    }

    public WeakHandler(Handler.Callback callback) {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(looper, callback);
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    /** A null token removes every pending callback and message. */
    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    private static final class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler(Looper looper, Handler.Callback callback) {
            super(looper);
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = callbackRef.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
