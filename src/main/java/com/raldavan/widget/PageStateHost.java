package com.raldavan.widget;

import android.view.View;

/**
 * A page that can show loading, a tip, an error and an empty state in place of its content.
 */
public interface PageStateHost {
    void showLoading();

    void hideLoading();

    void showTip(String msg, View.OnClickListener onClickListener);

    void showErrorPage(String msg, View.OnClickListener onClickListener, int imageRes);

    void showEmptyPage(String msg, View.OnClickListener onClickListener);

    void setRetryListener(View.OnClickListener onClickListener);
}
