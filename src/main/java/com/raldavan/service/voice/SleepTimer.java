package com.raldavan.service.voice;

import com.badoo.mobile.util.WeakHandler;
import com.raldavan.service.audio.ProgressCallback;
import com.raldavan.utils.PrefsUtils;

/**
 * The sleep timer of VoiceService. While it runs it ticks once a second with its value: the
 * milliseconds left (counting down; at 0 the service pauses), or -1 after the current item, -2
 * today's items, -3 this week's items (VoiceService acts on those modes, kept under "voiceclock").
 * 0 is off.
 */
public class SleepTimer {
    private static final long TICK_MS = 1000L;
    private static SleepTimer instance;

    private VoiceService service;
    private WeakHandler handler;
    private ProgressCallback<Long> callback;
    private long value;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (value > 0) {
                value = Math.max(0L, value - TICK_MS);
                if (value == 0) {
                    PrefsUtils.putInt("voiceclock", 0);
                    if (service != null) {
                        service.pausePlayback();
                    }
                }
            }
            report();
            if (value != 0 && handler != null) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static synchronized SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public void start(VoiceService service, WeakHandler handler, ProgressCallback<Long> callback) {
        this.service = service;
        this.handler = handler;
        this.callback = callback;
    }

    /** Sets the timer: milliseconds to run, or one of the modes -1, -2, -3; 0 switches it off. */
    public void setTimerMillis(long millis) {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        value = millis;
        if (millis == 0) {
            PrefsUtils.putInt("voiceclock", 0);
        } else if (handler != null) {
            handler.postDelayed(tick, TICK_MS);
        }
        report();
    }

    public void resetTo(long millis) {
        setTimerMillis(millis);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        value = 0;
        service = null;
        handler = null;
        callback = null;
    }

    private void report() {
        if (callback != null) {
            callback.onProgress(value);
        }
    }
}
