/*
 * Looks up the three views of PaperStoreTileFragment in the source view by id and assigns them to
 * its fields. Utils.findRequiredViewAsType fails if a view is missing or has the wrong type.
 * unbind nulls the fields again.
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

public class PaperStoreTileFragment_ViewBinding implements Unbinder {
  private PaperStoreTileFragment target;

  @UiThread
  public PaperStoreTileFragment_ViewBinding(PaperStoreTileFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bookstore_tile, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaperStoreTileFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mErrorContainer = null;
    target.mErrorLayout = null;
  }
}
