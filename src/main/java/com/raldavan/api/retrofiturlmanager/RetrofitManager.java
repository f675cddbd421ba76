/*
 * Provides one lazily built Retrofit BusinessApiService backed by an OkHttp client with parsing,
 * network, common, token and logging interceptors. Building the service also fills the static
 * serverUrls map with named base URLs, keyed by the KEY_ constants and all passed through
 * UrlFactory.server. The default response parser must be set before the parse interceptor is
 * created, because the interceptor receives the parser object at construction. addServer adds or
 * replaces a named entry later, under the same lock that is used when the map is filled.
 */
package com.raldavan.api.retrofiturlmanager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldavan.api.BusinessApiService;
import com.raldavan.api.UrlFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import interceptors.CommonInterceptor;
import interceptors.LoggingInterceptor;
import interceptors.NetworkInterceptor;
import interceptors.ParseInterceptor;
import interceptors.TokenInterceptor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import parsers.DefaultResponseParser;
import parsers.ResponseParser;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    public static final String HEADER_DOMAIN_NAME = "Domain-Name";
    /**
     * Joins the header name with a colon and a space, the form of a header line.
     */
    public static final String HEADER_DOMAIN_NAME_PREFIX = HEADER_DOMAIN_NAME + ": ";
    public static final String KEY_SERVER_UC = "SERVER_UC";
    public static final String KEY_SERVER = "SERVER";
    public static final String KEY_SERVER_RANK = "SERVER_RANK";
    public static final String KEY_SERVER_ES = "SERVER_ES";
    public static final String KEY_SERVER_API = "SERVER_API";
    public static final String KEY_SERVER_AVATAR = "SERVER_AVATAR";
    public static final String KEY_SERVER_LOCAL = "SERVER_LOCAL";
    /**
     * Reads and connects each time out after 20 × 1000 = 20000 ms, which is 20 seconds.
     */
    private static final int READ_TIMEOUT_MS = 20 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 20 * 1000;

    private static RetrofitManager instance;

    /**
     * The map is shared and public. Writes in this class lock on the map object itself.
     */
    public static final Map<String, HttpUrl> serverUrls = new HashMap<>();

    private final BusinessApiService service;

    public static BusinessApiService getService() {
        // The first call builds the client, the service and the server map. Later calls return the
        // same service.
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance.service;
    }

    private ResponseParser parser;

    private RetrofitManager() {
        // The server map is filled before anything else, so it exists once the service is
        // available.
        initServerUrls();
        ResponseParser defaultParser = new DefaultResponseParser();
        defaultParser.initialize();
        // Goes through setParser for its null check. It must run before the next line, or the
        // ParseInterceptor would receive a null parser. A later setParser call changes only this
        // field, not the object the interceptor already holds.
        setParser(defaultParser);
        ParseInterceptor parseInterceptor = new ParseInterceptor(parser);
        NetworkInterceptor networkInterceptor = new NetworkInterceptor();
        CommonInterceptor commonInterceptor = new CommonInterceptor();
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(true);
        TokenInterceptor tokenInterceptor = new TokenInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        // OkHttp runs application interceptors in the order they are added: parse, common, token
        // and then logging. The network interceptor runs after all of them, closer to the wire,
        // and also runs on redirects and retries.
        builder.addInterceptor(parseInterceptor);
        builder.addNetworkInterceptor(networkInterceptor);
        builder.addInterceptor(commonInterceptor);
        builder.addInterceptor(tokenInterceptor);
        builder.addInterceptor(loggingInterceptor);
        OkHttpClient okHttpClient = builder.build();
        // Dates are read and written in this exact pattern, and null fields are written out rather
        // than dropped.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();
        // The base URL is the same one registered under KEY_SERVER, and it is mapped through
        // UrlFactory.server in the same way.
        service = new Retrofit
                .Builder()
                .baseUrl(UrlFactory.server("http://user.readerhub.example/index.php/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(BusinessApiService.class);
    }

    private void initServerUrls() {
        synchronized (serverUrls) {
            serverUrls.put(KEY_SERVER, UrlHelper.parseUrl(UrlFactory.server("http://user.readerhub.example/index.php/")));
            serverUrls.put(KEY_SERVER_UC, UrlHelper.parseUrl(UrlFactory.server("https://ucapi.readerhub.example/")));
            serverUrls.put(KEY_SERVER_ES, UrlHelper.parseUrl(UrlFactory.server("http://es.readerhub.example/api/")));
            serverUrls.put(KEY_SERVER_RANK, UrlHelper.parseUrl(UrlFactory.server("https://opapi.readerhub.example/")));
            serverUrls.put(KEY_SERVER_API, UrlHelper.parseUrl(UrlFactory.server("http://api.readerhub.example/")));
            serverUrls.put(KEY_SERVER_AVATAR, UrlHelper.parseUrl(UrlFactory.server("http://metahuman.readerhub.example/")));
            serverUrls.put(KEY_SERVER_LOCAL, UrlHelper.parseUrl(UrlFactory.server("http://192.168.4.138:82/")));
        }
    }

    public void addServer(String key, String value) {
        UrlHelper.checkNotNull(key, "domainName cannot be null");
        UrlHelper.checkNotNull(value, "domainUrl cannot be null");
        synchronized (serverUrls) {
            // A key that is already present is replaced. Null arguments are rejected before the
            // lock is taken.
            serverUrls.put(key, UrlHelper.parseUrl(value));
        }
    }

    public void setParser(ResponseParser parser) {
        UrlHelper.checkNotNull(parser, "parser cannot be null");
        this.parser = parser;
    }
}
