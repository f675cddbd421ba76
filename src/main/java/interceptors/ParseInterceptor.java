/*
 * Replaces the body of each JSON response with the parser's output, keeping the status, headers
 * and content type.
 */
package interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import parsers.ResponseParser;

/** Runs the response parser over JSON bodies. */
public class ParseInterceptor implements Interceptor {
    private final ResponseParser parser;

    public ParseInterceptor(ResponseParser parser) {
        this.parser = parser;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        MediaType type = body == null ? null : body.contentType();
        // Only a subtype of exactly json, such as application/json, is parsed; other types and
        // bodiless responses pass through.
        if (type == null || !"json".equals(type.subtype())) {
            return response;
        }
        // string() reads the body to the end and closes it, so a new body must be built from the
        // parsed text.
        String parsed = parser.parse(body.string());
        return response.newBuilder().body(ResponseBody.create(type, parsed)).build();
    }
}
