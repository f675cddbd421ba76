package com.raldavan.widget;

import android.view.View;

/** A view that refreshes when pulled down, around its refreshable view. */
public interface PullToRefreshBase<T extends View> {

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    T getRefreshableView();

    void onRefreshComplete();
}
