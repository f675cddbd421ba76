/*
 * A one-second RxJava interval compares wall-clock time against two stored marks. Each callback
 * fires once its gap is reached and then resets its own mark to now, so periods are counted from
 * the last firing. timer must be called before anything ticks, and release stops ticking and drops
 * the listener for good.
 */
package com.aliyun;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 计时上报：从起始时间起每过 seconds 秒回调一次 onTimer（默认 60 秒），其间每 30 秒回调一次 onNext 作为心跳。
 * 回调在主线程。
 */
public class TimerHelper {

    private static final int DEFAULT_SECONDS = 60;
    private static final int HEARTBEAT_SECONDS = 30;

    private TimerListener listener;
    private Subscription subscription;
    private long observerTime;
    private long heartbeatTime;

    public TimerHelper(TimerListener listener) {
        this.listener = listener;
    }

    public void timer(long startTime) {
        timer(DEFAULT_SECONDS, startTime);
    }

    /**
     * Cancels any running interval first, so calling timer again replaces the old schedule instead
     * of adding a second one. startTime must be in System.currentTimeMillis milliseconds.
     */
    public void timer(final int seconds, long startTime) {
        unsubscribe();
        observerTime = startTime;
        heartbeatTime = startTime;
        subscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        long now = System.currentTimeMillis();
                        if (listener == null) {
                            return;
                        }
                        // Example: with a start of 0 and seconds 60, the tick near 30000 ms calls
                        // onNext. The tick near 60000 ms calls onNext and then onTimer, in that
                        // order.
                        if (now - heartbeatTime >= HEARTBEAT_SECONDS * 1000L) {
                            heartbeatTime = now;
                            listener.onNext();
                        }
                        // listener is checked again because onNext may call release, which sets it
                        // to null.
                        if (listener != null && now - observerTime >= seconds * 1000L) {
                            observerTime = now;
                            listener.onTimer();
                        }
                    }
                });
    }

    /**
     * 重新从给定时间起算下一次 onTimer
     */
    public void updateObserverTime(long time) {
        observerTime = time;
    }

    public void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    public void release() {
        unsubscribe();
        listener = null;
    }

    public abstract static class TimerListener {
        public abstract void onTimer();

        public void onNext() {
        }
    }
}
