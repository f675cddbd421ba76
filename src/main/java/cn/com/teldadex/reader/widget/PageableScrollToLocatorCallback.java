/*
 * Parses the string result as a page index and, when it is zero or more, posts a
 * ScrollToLocatorRunnable to the web view. The runnable receives this callback, including its
 * animate flag; a negative index does nothing.
 */
package cn.com.teldadex.reader.widget;

import android.util.Log;
import android.webkit.ValueCallback;

import cn.com.teldadex.util.ParseUtils;

class PageableScrollToLocatorCallback implements ValueCallback<String> {
    final PageableWebView webView;
    final boolean animate;

    PageableScrollToLocatorCallback(PageableWebView webView, boolean smooth) {
        this.webView = webView;
        this.animate = smooth;
    }

    @Override
    public void onReceiveValue(String value) {
        int pageIndex = ParseUtils.parseNumber(value, -1f).intValue();
        Log.i("kkkrrr", "scrollToLocator:" + pageIndex);
        if (pageIndex >= 0) {
            webView.post(new ScrollToLocatorRunnable(this, pageIndex));
        }
    }
}
