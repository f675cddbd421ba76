package com.raldavan.navigation;

import android.content.Context;
import android.widget.Toast;

import com.raldavan.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

/**
 * Small steps shared by several screens: notices after an action and the requests behind them.
 */
public class Navigator {

    /** Adds each second heard to today's listening time ("listen_seconds_yyyyMMdd"). */
    public static final Action1<Long> TICK_ACTION = new Action1<Long>() {
        @Override
        public void call(Long tick) {
            String key = "listen_seconds_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            PrefsUtils.putInt(key, PrefsUtils.getInt(key, 0) + 1);
        }
    };

    /** Ticks once a second while the audio or voice service plays. */
    public static Observable<Long> createTickObservable() {
        return Observable.interval(1, 1, TimeUnit.SECONDS);
    }

    /** The server took the collection: tells the user. */
    public static void notifyCollected(Context context) {
        if (context != null) {
            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
        }
    }
}
