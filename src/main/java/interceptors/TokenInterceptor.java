/*
 * Puts the stored user token on every outgoing request, and sends requests unchanged when there is
 * none.
 */
package interceptors;

import android.text.TextUtils;

import com.raldavan.config.AppConfig2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Adds the signed-in user's token as a "token" header. */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = AppConfig2.getUserToken();
        // A null or empty token sends the request unchanged.
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(chain.request());
        }
        // header replaces any existing token header, not adding a second one.
        return chain.proceed(chain.request().newBuilder().header("token", token).build());
    }
}
