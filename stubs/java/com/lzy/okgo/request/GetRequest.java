// Stand-in for the okgo library (not served): a GET request description handed to OkDownload.
package com.lzy.okgo.request;

/** The URL of a GET; the download engine turns it into an OkHttp call. */
public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
