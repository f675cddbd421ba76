/*
 * Takes the page index returned by page script for a text locator and, when it is zero or more,
 * posts a ScrollToLocatorTask built from this callback and that page.
 */
package cn.com.teldadex.reader.widget;

import android.util.Log;
import android.webkit.ValueCallback;

import cn.com.teldadex.util.ParseUtils;

class ScrollToLocatorCallback implements ValueCallback<String> {
    final NestedWebView webView;
    final boolean animated;

    ScrollToLocatorCallback(NestedWebView webView, boolean animated){
        this.webView = webView;
        this.animated  = animated;
    }

    @Override
    public void onReceiveValue(String pageNumJson) {
        // Unreadable results fall back to -1 and, like any negative page, are ignored.
        int pageNum = ParseUtils.toFloat(pageNumJson, -1f).intValue();
        Log.i("kkkrrr", "scrollToLocator:" + pageNum);
        if (pageNum < 0) {
            return;
        }
        webView.post(new ScrollToLocatorTask(this, pageNum));
    }
}
