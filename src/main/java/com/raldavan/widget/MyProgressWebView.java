/*
 * A WebView that adds a horizontal ProgressBar as a child view and drives it from its own
 * WebChromeClient. The bar is shown while progress is below 100 and hidden at 100.
 */
package com.raldavan.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** A web view with a thin progress bar along its top while a page loads. */
public class MyProgressWebView extends WebView {
    private final ProgressBar progressBar;

    public MyProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // These WebView layout params make the bar full width and 6 px high at x 0, y 0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        // Setting another WebChromeClient later replaces this one, and the bar stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
