/*
 * Times each request across everything that runs after this interceptor, and, when enabled, logs
 * method, URL, status and milliseconds once the response arrives.
 */
package interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request's method, URL, status and time when enabled. */
public class LoggingInterceptor implements Interceptor {
    private final boolean enabled;

    public LoggingInterceptor(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Started before proceed, so the time covers the network and later interceptors.
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (enabled) {
            // Integer division to milliseconds: 1,500,000 ns logs as 1 ms. A request that throws
            // is not logged.
            Log.d("http", request.method() + " " + request.url() + " -> " + response.code()
                    + " (" + (System.nanoTime() - start) / 1000000 + " ms)");
        }
        return response;
    }
}
