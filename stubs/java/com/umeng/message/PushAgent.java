// Stand-in for the umeng push SDK (not served): push is an outside service, so this keeps the switch and registration state locally and never registers.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether push was switched on (across restarts) and which callback wants the
 * registration result. No push service exists here, so no device token is ever issued: the
 * callback is kept but not called and isRegistered() stays false.
 */
public class PushAgent {

    private static final String PREFS = "umeng_push_standin";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_TOKEN = "registration_id";

    private static PushAgent instance;

    private final SharedPreferences prefs;
    private IUmengRegisterCallback registerCallback;
    private boolean appStarted;

    private PushAgent(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Marks that the app has started, as the SDK's launch statistics do. */
    public void onAppStart() {
        appStarted = true;
    }

    public void enable(IUmengRegisterCallback callback) {
        this.registerCallback = callback;
        prefs.edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /** Keeps an alias of this device under its type (e.g. the user id), as the SDK would send it. */
    public void addAlias(String alias, String type) {
        prefs.edit().putString("alias_" + type, alias).apply();
    }

    public boolean isRegistered() {
        return prefs.getString(KEY_TOKEN, null) != null;
    }
}
