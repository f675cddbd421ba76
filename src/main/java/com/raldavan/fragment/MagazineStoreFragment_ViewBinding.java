/*
 * Connects MagazineStoreFragment's annotated fields to their views in a given layout, and unbind
 * sets them back to null. One instance serves one fragment, and unbind may be called only once.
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

public class MagazineStoreFragment_ViewBinding implements Unbinder {
  private MagazineStoreFragment target;

  /**
   * Each lookup requires the view to exist with the expected type; the quoted field name
   * identifies which field failed when one is missing.
   */
  @UiThread
  public MagazineStoreFragment_ViewBinding(MagazineStoreFragment target, View source) {
    this.target = target;

    target.mFrameLayoutContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content, "field 'mFrameLayoutContainer'", FrameLayout.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_content_container, "field 'mContentContainer'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.bookstore_listview, "field 'mListView'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookstore_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.bookstore_recycleview, "field 'mRecyclerView'", RecyclerView.class);
  }

  /**
   * Clearing target first makes a second call throw instead of silently clearing again, and
   * nulling the fields drops the fragment's references to the old views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MagazineStoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameLayoutContainer = null;
    target.mContentContainer = null;
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
