/*
 * Runs on the view's thread and scrolls the callback's view to the stored page, animated as the
 * callback requested.
 */
package cn.com.teldadex.reader.widget;

class ScrollToIdTask implements Runnable {
    final ScrollToIdCallback callback;

    final int pageIndex;

    ScrollToIdTask(ScrollToIdCallback callback, int pageIndex){
        this.callback = callback;
        this.pageIndex  = pageIndex;
    }

    @Override
    public void run() {
        callback.webView.scrollToPage(this.pageIndex, this.callback.animated);
    }
}
