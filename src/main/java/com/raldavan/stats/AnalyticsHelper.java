/*
 * Sends reader events to the analytics SDK through MobclickAgent. Each static method posts one
 * fixed event name with the given context and nothing else. The private constructor keeps the
 * class from being instantiated.
 */
package com.raldavan.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Analytics events of the readers. */
public final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    public static void onShareCallback(Context context) {
        MobclickAgent.onEvent(context, "reader_share");
    }

    public static void onCollect(Context context) {
        MobclickAgent.onEvent(context, "reader_collect");
    }

    public static void onReaderStart(Context context) {
        MobclickAgent.onEvent(context, "reader_start");
    }

    public static void onReadFinish(Context context) {
        MobclickAgent.onEvent(context, "reader_finish");
    }
}
