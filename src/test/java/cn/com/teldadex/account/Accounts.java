package cn.com.teldadex.account;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.instance.InstanceModel;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests. */
final class Accounts {

    /** A person signed in on the server and in the app, as after a login. */
    static void signIn(ReplacementServer server, int userId) {
        com.google.gson.JsonObject user = server.data.find("users", "userId", userId);
        AppConfig2.loginType = 1;
        AppConfig2.setInstance(new Gson().fromJson(server.data.instanceModel(
                server.data.instance(user.get("instanceId").getAsInt()), user, server.data.issueToken(userId)), InstanceModel.class));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view and lets the main thread run (ButterKnife's click guard re-opens there). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
