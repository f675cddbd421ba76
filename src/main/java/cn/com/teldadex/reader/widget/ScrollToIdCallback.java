/*
 * Receives the page index that page script returns for an element id and, when it is zero or more,
 * posts a ScrollToIdTask to the view so the page change runs on the view's thread.
 */
package cn.com.teldadex.reader.widget;

import android.util.Log;
import android.webkit.ValueCallback;

import cn.com.teldadex.util.ParseUtils;

class ScrollToIdCallback implements ValueCallback<String> {
    final NestedWebView webView;
    final String elementId;
    final boolean animated;
    ScrollToIdCallback(NestedWebView webView, String id, boolean animated){
        this.webView = webView;
        this.elementId = id;
        this.animated  = animated;
    }
    @Override
    public void onReceiveValue(String pageNumJson) {
        // Results ParseUtils cannot read fall back to -1, and any negative page scrolls nowhere.
        int pageNum = ParseUtils.toFloat(pageNumJson, -1f).intValue();
        Log.i("kkkrrr", "scrollToId:" + pageNum + " eleId:" + elementId);
        if (pageNum < 0) {
            return;
        }
        webView.post(new ScrollToIdTask(this, pageNum));
    }
}
