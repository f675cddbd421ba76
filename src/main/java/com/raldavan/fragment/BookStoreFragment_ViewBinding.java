/*
 * Binds views from a BookStoreFragment's inflated layout onto the fragment's fields and wires its
 * click handlers, in the Butter Knife binding pattern. The constructor finds each required view by
 * id and casts it to the field's type. For the four type tabs and the empty-state card, it
 * attaches a debouncing click listener that calls back into the fragment. Those clickable views
 * are also kept in fields of this object so that unbind can detach their listeners. unbind may run
 * once; afterwards the fragment's bound fields are null.
 */
package com.raldavan.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public final class BookStoreFragment_ViewBinding implements Unbinder {
    /**
     * This stays non-null until unbind runs; null marks that the bindings have already been
     * cleared.
     */
    private BookStoreFragment target;

    /**
     * These views are held only so that unbind can remove their listeners, because the null card
     * has no field on the fragment.
     */
    private View magazineTypeView;
    private View paperTypeView;
    private View bookTypeView;
    private View listenerBookTypeView;
    private View nullCardView;

    @UiThread
    public BookStoreFragment_ViewBinding(final BookStoreFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception if the id is absent from source or the view has
        // another type. The quoted string only describes the binding in that error.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.bookstore_listview, "field 'mListView'", ListView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookstore_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.bookstore_recycleview, "field 'mRecyclerView'", RecyclerView.class);
        target.mFrameLayoutContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content, "field 'mFrameLayoutContainer'", FrameLayout.class);
        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content_container, "field 'mContentContainer'", LinearLayout.class);
        target.mListenerBookRv = Utils.findRequiredViewAsType(source, R.id.rv_bookstore_listenerbook, "field 'mListenerBookRv'", RecyclerView.class);
        target.mLinearTypeContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_type_container, "field 'mLinearTypeContainer'", LinearLayout.class);
        // The lookup and the cast are split so that the same View both fills mTvTypeMagazine and
        // receives the click listener.
        view = Utils.findRequiredView(source, R.id.bookstore_fragment_type_magazine, "field 'mTvTypeMagazine' and method 'handleTypeMagazineClick'");
        target.mTvTypeMagazine = Utils.castView(view, R.id.bookstore_fragment_type_magazine, "field 'mTvTypeMagazine'", TextView.class);
        magazineTypeView = view;
        // A debouncing listener ignores further clicks until its re-enable runs on the main
        // thread, so a rapid double tap calls handleTypeMagazineClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleTypeMagazineClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.bookstore_fragment_type_paper, "field 'mTvTypePaper' and method 'handleTypePaperClick'");
        target.mTvTypePaper = Utils.castView(view, R.id.bookstore_fragment_type_paper, "field 'mTvTypePaper'", TextView.class);
        paperTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleTypePaperClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.bookstore_fragment_type_book, "field 'mTvTypeBook' and method 'handleTypeBookClick'");
        target.mTvTypeBook = Utils.castView(view, R.id.bookstore_fragment_type_book, "field 'mTvTypeBook'", TextView.class);
        bookTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleTypeBookClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.bookstore_fragment_type_listenerbook, "field 'mTvTypeListenerBook' and method 'handleTypeListenerBookClick'");
        target.mTvTypeListenerBook = Utils.castView(view, R.id.bookstore_fragment_type_listenerbook, "field 'mTvTypeListenerBook'", TextView.class);
        listenerBookTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleTypeListenerBookClick();
            }
        });
        target.mNullContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_null_container, "field 'mNullContainer'", RelativeLayout.class);
        target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.bookstore_more, "field 'mMoreTv'", TextView.class);
        // The card is bound only for its click. Unlike the tab handlers, onNullClick receives the
        // clicked view.
        view = Utils.findRequiredView(source, R.id.item_bookstore_null_cardview, "method 'onNullClick'");
        nullCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNullClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied into a local before the field is cleared, so a second call reaches
        // the exception instead of nulling fields again.
        BookStoreFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mFrameLayoutContainer = null;
        target.mContentContainer = null;
        target.mListenerBookRv = null;
        target.mLinearTypeContainer = null;
        target.mTvTypeMagazine = null;
        target.mTvTypePaper = null;
        target.mTvTypeBook = null;
        target.mTvTypeListenerBook = null;
        target.mNullContainer = null;
        target.mMoreTv = null;

        // The anonymous listeners capture the fragment as final target. Removing them stops views
        // that outlive the binding from keeping the fragment reachable.
        magazineTypeView.setOnClickListener(null);
        magazineTypeView = null;
        paperTypeView.setOnClickListener(null);
        paperTypeView = null;
        bookTypeView.setOnClickListener(null);
        bookTypeView = null;
        listenerBookTypeView.setOnClickListener(null);
        listenerBookTypeView = null;
        nullCardView.setOnClickListener(null);
        nullCardView = null;
    }
}
