package com.raldavan.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A grid that refreshes when pulled down. The grid inside is {@link #getRefreshableView()};
 * {@link #onRefreshComplete()} ends the refresh.
 */
public class PullToRefreshGridView extends SwipeRefreshLayout {
    private final GridView gridView;

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new GridView(context, attrs);
        gridView.setId(NO_ID);
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public GridView getRefreshableView() {
        return gridView;
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
