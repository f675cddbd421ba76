/*
 * Binds the fragment's five @BindView fields to views in the inflated layout. The constructor
 * looks each view up by id with Butter Knife's findRequiredViewAsType, which fails when a view is
 * missing or has another type, and assigns it to the fragment. unbind nulls those fields and the
 * stored target, so a second unbind call throws.
 */
package com.raldavan.fragment;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class PaperStoreFragment_ViewBinding implements Unbinder {
  private PaperStoreFragment target;

  @UiThread
  public PaperStoreFragment_ViewBinding(PaperStoreFragment target, View source) {
    this.target = target;

    target.mFrameLayoutContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content, "field 'mFrameLayoutContainer'", FrameLayout.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content_container, "field 'mContentContainer'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.bookstore_listview, "field 'mListView'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookstore_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.bookstore_recycleview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaperStoreFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameLayoutContainer = null;
    target.mContentContainer = null;
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
