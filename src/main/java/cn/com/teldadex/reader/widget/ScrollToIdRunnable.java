/*
 * Posted task that turns the callback's web view to a fixed page index, with the callback's
 * animate flag choosing animated or instant.
 */
package cn.com.teldadex.reader.widget;

class ScrollToIdRunnable implements Runnable {
    final PageableScrollToIdCallback callback;
    final int pageIndex;

    ScrollToIdRunnable(PageableScrollToIdCallback callback, int pageIndex) {
        this.callback = callback;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        callback.webView.goToPage(pageIndex, callback.animate);
    }
}
