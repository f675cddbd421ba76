/*
 * Static checks that turn bad input into exceptions: text HttpUrl.parse cannot read gives
 * IllegalArgumentException, and a null value gives NullPointerException with the caller's message.
 */
package com.raldavan.api.retrofiturlmanager;

import okhttp3.HttpUrl;

/** Checks and parsing for the server table of RetrofitManager. */
class UrlHelper {

    static HttpUrl parseUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        return httpUrl;
    }

    static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
