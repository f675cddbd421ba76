package com.raldavan.service.audio;

import com.badoo.mobile.util.WeakHandler;
import com.raldavan.utils.PrefsUtils;

/**
 * The sleep timer of AudioService. A positive time counts down once a second and pauses the
 * service when it runs out; -1 means "stop after the current issue" (AudioService.playNext checks
 * "audioclock" 6); 0 is off. Each change and each tick goes to the registered callback.
 */
public class ProgressManager {
    private static final long TICK_MS = 1000L;
    private static ProgressManager instance;

    private AudioService service;
    private WeakHandler handler;
    private ProgressCallback<Long> callback;
    private long remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                return;
            }
            remaining = Math.max(0L, remaining - TICK_MS);
            if (remaining == 0) {
                PrefsUtils.putInt("audioclock", 0);
                if (service != null) {
                    service.pausePlayback();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
            report();
        }
    };

    public static synchronized ProgressManager getInstance() {
        if (instance == null) {
            instance = new ProgressManager();
        }
        return instance;
    }

    public void register(AudioService service, WeakHandler handler, ProgressCallback<Long> callback) {
        this.service = service;
        this.handler = handler;
        this.callback = callback;
    }

    /** Sets the timer: milliseconds to run, -1 for after the current issue, 0 to switch it off. */
    public void setPosition(long millis) {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        remaining = millis;
        if (millis == 0) {
            PrefsUtils.putInt("audioclock", 0);
        } else if (millis > 0 && handler != null) {
            handler.postDelayed(tick, TICK_MS);
        }
        report();
    }

    public long getPosition() {
        return remaining;
    }

    public void unregister() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        remaining = 0;
        service = null;
        handler = null;
        callback = null;
    }

    private void report() {
        if (callback != null) {
            callback.onProgress(remaining);
        }
    }
}
