// Stand-in for the EasyRefreshLayout library (not served): pull-to-refresh and load-more around one list, with the members this app calls.
package com.ajguan.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one child (a RecyclerView, or a view holding one). Pulling down calls onRefreshing();
 * scrolling to the last row (a drag or fling that reaches the end) calls onLoadMore(), once, until
 * the app ends the load with loadMoreComplete, loadMoreFail, loadNothing or closeLoadView.
 */
public class EasyRefreshLayout extends SwipeRefreshLayout {

    /** What the app does when the user pulls or reaches the end. */
    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }

    /** Told when a load-more has been closed. */
    public interface Event {
        void complete();
    }

    private final List<EasyEvent> events = new ArrayList<>();
    private LoadModel loadMoreModel = LoadModel.COMMON_MODEL;
    private boolean loading;
    private RecyclerView attachedList;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private boolean dragged;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragged = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE && dragged) {
                dragged = false;
                checkLoadMore(recyclerView);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                checkLoadMore(recyclerView);
            }
        }
    };

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                for (EasyEvent event : new ArrayList<>(events)) {
                    event.onRefreshing();
                }
            }
        });
    }

    public void addEasyEvent(EasyEvent event) {
        if (event != null && !events.contains(event)) {
            events.add(event);
        }
    }

    public void setLoadMoreModel(LoadModel model) {
        this.loadMoreModel = model == null ? LoadModel.NONE : model;
    }

    public void setEnablePullToRefresh(boolean enable) {
        setEnabled(enable);
    }

    /** True while a load-more asked for by this layout has not been closed. */
    public boolean isLoading() {
        return loading;
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void loadMoreComplete() {
        loading = false;
    }

    /** Closes the load-more and tells the event. */
    public void loadMoreComplete(Event event) {
        loading = false;
        if (event != null) {
            event.complete();
        }
    }

    public void loadMoreFail() {
        loading = false;
    }

    /** The list has no more items; the next scroll to the end asks again. */
    public void loadNothing() {
        loading = false;
    }

    public void closeLoadView() {
        loading = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attachList(child);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && attachedList == null; i++) {
            attachList(getChildAt(i));
        }
    }

    private void attachList(View child) {
        RecyclerView list = findList(child);
        if (list != null && attachedList == null) {
            attachedList = list;
            list.addOnScrollListener(scrollListener);
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void checkLoadMore(RecyclerView list) {
        if (loading || loadMoreModel != LoadModel.COMMON_MODEL || isRefreshing()) {
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || list.canScrollVertically(1)) {
            return;
        }
        loading = true;
        for (EasyEvent event : new ArrayList<>(events)) {
            event.onLoadMore();
        }
    }
}
