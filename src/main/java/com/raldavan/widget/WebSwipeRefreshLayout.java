package com.raldavan.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a web page; the page's web view tells it when it is scrolled to the top
 * (see BridgeWebView.setSwipeRefreshLayout).
 */
public class WebSwipeRefreshLayout extends SwipeRefreshLayout {

    public WebSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WebSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
