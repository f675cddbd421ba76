package com.raldavan.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown through the application context, so they outlive the screen that made them.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast create(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, String text, int duration) {
        return makeText(context, text, duration);
    }
}
