// Stand-in for the umeng update SDK (not served): the update service is outside, so a check finds no update.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** There is no update server to ask, so nothing is offered and no dialog is shown. */
    public static void update(Context context) {
    }
}
