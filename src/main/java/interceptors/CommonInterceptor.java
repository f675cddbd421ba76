/*
 * Checks each request for the domain-name header and, when its key is registered, rebuilds the URL
 * on that server. The part of the path below the main server's base path is moved onto the new
 * server, and the query is kept. The header is always removed before the request goes on.
 */
package interceptors;

import com.raldavan.api.retrofiturlmanager.RetrofitManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request that carries a "Domain-Name: KEY" header to the server registered under KEY in
 * RetrofitManager.serverUrls, keeping its path below that server's base.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String key = request.header(RetrofitManager.HEADER_DOMAIN_NAME);
        if (key == null) {
            // Requests without the header go on unchanged.
            return chain.proceed(request);
        }
        HttpUrl server;
        // Locks on the shared map while reading this key.
        synchronized (RetrofitManager.serverUrls) {
            server = RetrofitManager.serverUrls.get(key);
        }
        Request.Builder builder = request.newBuilder().removeHeader(RetrofitManager.HEADER_DOMAIN_NAME);
        // An unknown key only loses the header; the URL stays as it was.
        if (server != null) {
            HttpUrl base = RetrofitManager.serverUrls.get(RetrofitManager.KEY_SERVER);
            String path = request.url().encodedPath();
            // Example: with a main base path of /api/, a request to /api/user/info leaves
            // user/info, which a server whose path is /v2/ turns into /v2/user/info. A path
            // outside the base is added to the server's path whole.
            if (base != null && path.startsWith(base.encodedPath())) {
                path = path.substring(base.encodedPath().length());
            }
            // The leading slash is dropped so that no empty segment is added.
            HttpUrl url = server.newBuilder().addEncodedPathSegments(path.replaceFirst("^/", ""))
                    .encodedQuery(request.url().encodedQuery()).build();
            builder.url(url);
        }
        return chain.proceed(builder.build());
    }
}
