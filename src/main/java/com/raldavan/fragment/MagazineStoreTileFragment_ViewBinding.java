/*
 * Fills the fragment's three view fields when constructed, and Utils.findRequiredViewAsType fails
 * if a required view is missing from source. unbind nulls the same fields again. unbind may run
 * only once: it drops its target reference first, so a second call throws IllegalStateException.
 * Subclasses overriding unbind must call super, as @CallSuper marks.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class MagazineStoreTileFragment_ViewBinding implements Unbinder {
  private MagazineStoreTileFragment target;

  @UiThread
  public MagazineStoreTileFragment_ViewBinding(MagazineStoreTileFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bookstore_tile, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagazineStoreTileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mErrorContainer = null;
    target.mErrorLayout = null;
  }
}
