package com.raldavan.jsbridge;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.raldavan.widget.WebSwipeRefreshLayout;

/**
 * The web view of the app's H5 pages; the pages talk to the app through JsBridgeHandler.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets the layout start a pull-to-refresh only while this page is scrolled to its top. */
    public void setSwipeRefreshLayout(WebSwipeRefreshLayout layout) {
        layout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return getScrollY() > 0;
            }
        });
    }
}
