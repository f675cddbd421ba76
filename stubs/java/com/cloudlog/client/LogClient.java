// Stand-in for the Aliyun cloud log client (not served): posts a LogGroup's JSON to <endpoint>/logstores/<logStore> with OkHttp.
package com.cloudlog.client;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The endpoint is used as given ("host[:port]" gets http://). Each send is one blocking POST,
 * signed with the access key in the log service's "LOG keyId:signature" style (HMAC-SHA1 over
 * method, body MD5, content type, date, the x-log headers and the resource); the project goes in
 * the x-log-project header. A reply other than 2xx throws.
 */
public class LogClient {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String API_VERSION = "0.6.0";

    private final String baseUrl;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String project;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public LogClient(String endpoint, String accessKeyId, String accessKeySecret, String project) {
        // The project is not put into the host name, as the Aliyun log SDK does by sending to
        // project.endpoint; here the endpoint is used as given and the project travels only in the
        // x-log-project header.
        String base = endpoint.contains("://") ? endpoint : "http://" + endpoint;
        this.baseUrl = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.project = project;
    }

    public void send(LogGroup logGroup, String logStore) throws IOException {
        // The JSON body goes out uncompressed, unlike the Aliyun log SDK, which deflates it and
        // names that in an x-log-compresstype header.
        byte[] body = logGroup.toJson().getBytes(UTF8);
        String resource = "/logstores/" + logStore;
        String date = httpDate();
        String md5 = md5Hex(body);
        String logHeaders = "x-log-apiversion:" + API_VERSION + "\n"
                + "x-log-bodyrawsize:" + body.length + "\n"
                + "x-log-signaturemethod:hmac-sha1";
        String toSign = "POST\n" + md5 + "\napplication/json\n" + date + "\n" + logHeaders + "\n" + resource;

        Request request = new Request.Builder()
                .url(baseUrl + resource)
                .header("Date", date)
                .header("Content-MD5", md5)
                .header("x-log-apiversion", API_VERSION)
                .header("x-log-bodyrawsize", String.valueOf(body.length))
                .header("x-log-signaturemethod", "hmac-sha1")
                .header("x-log-project", project)
                .header("Authorization", "LOG " + accessKeyId + ":" + sign(toSign))
                .post(RequestBody.create(JSON, body))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("log upload to " + logStore + " failed: HTTP " + response.code());
            }
        }
    }

    private static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String md5Hex(byte[] data) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private String sign(String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(UTF8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
