/*
 * A SwipeRefreshLayout that creates its own GridView from the same attributes and fills itself
 * with it. The PullToRefreshBase listener is wrapped in the swipe layout's own listener so that it
 * receives this view. onRefreshComplete stops the spinner.
 */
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
public class PullToRefreshGridView extends SwipeRefreshLayout implements PullToRefreshBase<GridView> {
    private final GridView gridView;

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new GridView(context, attrs);
        // The grid gets the same attributes, including any id. Clearing the grid's id leaves that
        // id on the outer layout alone.
        gridView.setId(NO_ID);
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A listener that is told which view refreshes. */
    public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener<GridView> listener) {
        // This resolves to the swipe layout's own setter, because the nested interface extends its
        // listener. Each call replaces the previous listener.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(PullToRefreshGridView.this);
            }
        });
    }

    @Override
    public GridView getRefreshableView() {
        return gridView;
    }

    @Override
    public void onRefreshComplete() {
        // Until this is called after a refresh, the spinner keeps showing.
        setRefreshing(false);
    }
}
