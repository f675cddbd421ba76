// Stand-in for the umeng share SDK (not served): sharing is an outside service, so there is no share result to route.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** No share was started through a platform app, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops the shared instance. */
    public void release() {
        synchronized (UMShareAPI.class) {
            instance = null;
        }
    }
}
