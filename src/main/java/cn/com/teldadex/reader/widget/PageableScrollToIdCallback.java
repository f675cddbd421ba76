/*
 * Parses the string result as a page index for the stored element id. When the index is zero or
 * more, it posts a ScrollToIdRunnable to the web view; the runnable receives this callback and so
 * can read its id and animate flag.
 */
package cn.com.teldadex.reader.widget;

import android.util.Log;
import android.webkit.ValueCallback;

import cn.com.teldadex.util.ParseUtils;

class PageableScrollToIdCallback implements ValueCallback<String> {
    final PageableWebView webView;
    final String elementId;
    final boolean animate;

    PageableScrollToIdCallback(PageableWebView webView, String id, boolean smooth) {
        this.webView = webView;
        elementId = id;
        animate = smooth;
    }

    @Override
    public void onReceiveValue(String value) {
        int pageIndex = ParseUtils.parseNumber(value, -1f).intValue();
        Log.i("kkkrrr", "scrollToId:" + pageIndex + " eleId:" + elementId);
        if (pageIndex >= 0) {
            webView.post(new ScrollToIdRunnable(this, pageIndex));
        }
    }
}
