// Stand-in for the okgo library (not served): the entry point that makes requests and holds the app context and the OkHttp client.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance;

    private Context context;
    private OkHttpClient okHttpClient;

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkGo init(Application application) {
        this.context = application.getApplicationContext();
        return this;
    }

    /** The context given to init(), or the running application's. */
    public Context getContext() {
        // If init() was never called, this stub falls back to the running application, or returns
        // null. okgo instead throws a NullPointerException that asks for init() to be called
        // first.
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }
}
