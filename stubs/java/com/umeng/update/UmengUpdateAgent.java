// Stand-in for the umeng update SDK (not served): asks the replacement server's update route and offers a newer version in a dialog.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The update service is outside; with the server setting (the system property "readerhub.server")
 * the check goes to the replacement server's "upgrade" route with this app's version code, which
 * answers {"result": 1, "data": {versionName, log}} when it holds a newer version. Without the
 * setting, or with no newer version, nothing is offered.
 */
public final class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(final Context context) {
        String server = System.getProperty("readerhub.server");
        if (server == null || server.isEmpty()) {
            return;
        }
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"version\":" + version + "}");
        new OkHttpClient().newCall(new Request.Builder().url(server + "/umeng/upgrade").post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject answer = new JSONObject(response.body().string());
                    if (answer.optInt("result") == 1) {
                        offer(context, answer.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    // Not an answer of the update route: nothing to offer.
                }
            }
        });
    }

    private static void offer(final Context context, final JSONObject latest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle("发现新版本 " + latest.optString("versionName"))
                        .setMessage(latest.optString("log"))
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
}
