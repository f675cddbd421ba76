package com.raldavan.util;

import android.content.Context;
import android.os.Build;

import com.raldavan.app.AppConfig;

/** The device, as the old behaviour records name it: "model;android release;device id". */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getDeviceInfo(Context context) {
        return Build.MODEL + ";android " + Build.VERSION.RELEASE + ";" + AppConfig.getDeviceId();
    }
}
