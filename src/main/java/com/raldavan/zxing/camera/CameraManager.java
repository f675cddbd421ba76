package com.raldavan.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Holds the framing rectangle the scanner overlay draws around. There is no camera driver: the
 * capture screen takes the code as text or from a picked image.
 */
public final class CameraManager {
    private static CameraManager cameraManager;

    private final Rect framingRect;

    private CameraManager(Context context) {
        // A centred square of 5/8 of the screen's shorter side, a little above the middle.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 3;
        framingRect = new Rect(left, top, left + side, top + side);
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    /** The instance made by {@link #init(Context)}. */
    public static CameraManager get() {
        return cameraManager;
    }

    public Rect getFramingRect() {
        return framingRect;
    }
}
