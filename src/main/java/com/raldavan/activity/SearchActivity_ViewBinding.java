/*
 * Binds the views of a search screen's layout into fields of SearchActivity and wires five
 * clickable views to its handler methods, using ButterKnife's lookup helpers. The constructors
 * look up each view once, cast it, and store it on the activity. unbind reverses this by nulling
 * the same fields and detaching the listeners. The binding must be built on the UI thread after
 * the activity's content is in place, and unbind may run only once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Activity that receives the views; unbind sets it to null, which is how a second unbind is
     * detected.
     */
    private SearchActivity target;

    /**
     * Kept only so unbind can detach the click listener; the same applies to the four View fields
     * below.
     */
    private View viewBaseSearchBack;

    private View viewBaseSearchSearch;

    private View viewBaseSearchPosition;

    private View viewPostionAddress;

    private View viewLastSearch;

    /**
     * Uses the window's decor view as the search root, so the layout must already be set on the
     * activity or the required lookups fail.
     */
    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an IllegalStateException if the id is absent, and the quoted
        // text names the field and method in that error message.
        view = Utils.findRequiredView(source, R.id.base_search_back, "field 'mRelayBack' and method 'onBackClick'");
        // castView throws if the found view is not a RelativeLayout, so a layout change to another
        // view type fails here rather than later.
        target.mRelayBack = Utils.castView(view, R.id.base_search_back, "field 'mRelayBack'", RelativeLayout.class);
        viewBaseSearchBack = view;
        // The debouncing listener drops a click that arrives before the main thread has finished
        // handling an earlier debounced click, so a double tap calls onBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        // findRequiredViewAsType combines the lookup and the cast for views that need a field but
        // no click handler.
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.base_search_edit, "field 'mEditText'", MyEditText.class);
        view = Utils.findRequiredView(source, R.id.base_search_search, "field 'mRelaySearch' and method 'onSearchClick'");
        target.mRelaySearch = Utils.castView(view, R.id.base_search_search, "field 'mRelaySearch'", RelativeLayout.class);
        viewBaseSearchSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.base_search_position, "field 'mRelayPlace' and method 'onPositionClick'");
        target.mRelayPlace = Utils.castView(view, R.id.base_search_position, "field 'mRelayPlace'", RelativeLayout.class);
        viewBaseSearchPosition = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPositionClick();
            }
        });
        target.mTvChangeProvince = Utils.findRequiredViewAsType(source, R.id.base_search_change, "field 'mTvChangeProvince'", TextView.class);
        target.mTvPostionTip = Utils.findRequiredViewAsType(source, R.id.search_paper_postion_tip, "field 'mTvPostionTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.search_paper_postion_address, "field 'mTvPostionAddress' and method 'onPaperPositionAddress'");
        target.mTvPostionAddress = Utils.castView(view, R.id.search_paper_postion_address, "field 'mTvPostionAddress'", TextView.class);
        viewPostionAddress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike the first three handlers, this one passes the clicked view on, matching
                // the handler's parameter.
                target.onPaperPositionAddress(v);
            }
        });
        target.searchGridview = Utils.findRequiredViewAsType(source, R.id.searchGridview, "field 'searchGridview'", RecyclerView.class);
        target.mSearachHistoryContainer = Utils.findRequiredViewAsType(source, R.id.searchhistory_container, "field 'mSearachHistoryContainer'", LinearLayout.class);
        target.searchHistoryListView = Utils.findRequiredViewAsType(source, R.id.search_history_listview, "field 'searchHistoryListView'", RecyclerView.class);
        target.searchResultTextview = Utils.findRequiredViewAsType(source, R.id.search_result_textview, "field 'searchResultTextview'", TextView.class);
        target.mSearchPaperLastSearchTip = Utils.findRequiredViewAsType(source, R.id.search_paper_last_search_tip, "field 'mSearchPaperLastSearchTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.search_paper_last_search, "field 'mSearchPaperLastSearch' and method 'onPaperLastSearchPostion'");
        target.mSearchPaperLastSearch = Utils.castView(view, R.id.search_paper_last_search, "field 'mSearchPaperLastSearch'", TextView.class);
        viewLastSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPaperLastSearchPostion(v);
            }
        });
        target.mSearchPaperProvince = Utils.findRequiredViewAsType(source, R.id.search_paper_province, "field 'mSearchPaperProvince'", TextView.class);
        target.mBtnSearchClear = Utils.findRequiredViewAsType(source, R.id.search_history_clear, "field 'mBtnSearchClear'", Button.class);
    }

    /**
     * Throws on a second call because target is cleared on the first; the fields are nulled before
     * the listeners are removed, and the activity must not use them afterwards.
     */
    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRelayBack = null;
        target.mEditText = null;
        target.mRelaySearch = null;
        target.mRelayPlace = null;
        target.mTvChangeProvince = null;
        target.mTvPostionTip = null;
        target.mTvPostionAddress = null;
        target.searchGridview = null;
        target.mSearachHistoryContainer = null;
        target.searchHistoryListView = null;
        target.searchResultTextview = null;
        target.mSearchPaperLastSearchTip = null;
        target.mSearchPaperLastSearch = null;
        target.mSearchPaperProvince = null;
        target.mBtnSearchClear = null;

        // Each anonymous listener holds the final target, so removing it stops the views from
        // keeping the activity reachable.
        viewBaseSearchBack.setOnClickListener(null);
        viewBaseSearchBack = null;
        viewBaseSearchSearch.setOnClickListener(null);
        viewBaseSearchSearch = null;
        viewBaseSearchPosition.setOnClickListener(null);
        viewBaseSearchPosition = null;
        viewPostionAddress.setOnClickListener(null);
        viewPostionAddress = null;
        viewLastSearch.setOnClickListener(null);
        viewLastSearch = null;
    }
}
