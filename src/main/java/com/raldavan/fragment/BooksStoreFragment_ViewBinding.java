/*
 * Looks up the five views that BooksStoreFragment uses, by id inside the given source view, and
 * assigns them to the fragment's fields. unbind nulls those fields and drops the fragment
 * reference, so a second unbind throws.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BooksStoreFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null marks bindings that are already cleared.
   */
  private BooksStoreFragment target;

  @UiThread
  public BooksStoreFragment_ViewBinding(BooksStoreFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has another type.
    target.mFrameLayoutContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content, "field 'mFrameLayoutContainer'", FrameLayout.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content_container, "field 'mContentContainer'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.bookstore_listview, "field 'mListView'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookstore_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.bookstore_recycleview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksStoreFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameLayoutContainer = null;
    target.mContentContainer = null;
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
