/*
 * Connects BookStoreVideoFragment's four annotated view fields to the views in an inflated layout,
 * and disconnects them again on unbind. The constructor looks up each id in source and casts the
 * view to the field's type, failing if a view is missing or has the wrong type. unbind nulls the
 * fields and forgets the target, so a second call throws IllegalStateException.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BookStoreVideoFragment_ViewBinding implements Unbinder {
  private BookStoreVideoFragment target;

  @UiThread
  public BookStoreVideoFragment_ViewBinding(BookStoreVideoFragment target, View source) {
    this.target = target;

    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookstore_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mFatherRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bookstore_tile, "field 'mFatherRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mFatherRecyclerView = null;
  }
}
