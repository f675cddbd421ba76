/*
 * Binds the ranking list and its pull-to-refresh layout into OtherDepartPersionRankFragment by id,
 * and unbind() nulls both fields again. A second unbind() throws.
 */
package com.raldavan.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class OtherDepartPersionRankFragment_ViewBinding implements Unbinder {
  private OtherDepartPersionRankFragment target;

  @UiThread
  public OtherDepartPersionRankFragment_ViewBinding(OtherDepartPersionRankFragment target,
      View source) {
    this.target = target;

    // Each lookup fails if the layout lacks the id or holds a different view type there.
    target.mRankRecyclerView = Utils.findRequiredViewAsType(source, R.id.rlv_rank, "field 'mRankRecyclerView'", RecyclerView.class);
    target.mRankRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sfl_rank, "field 'mRankRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherDepartPersionRankFragment target = this.target;
    // The target is set to null on the first unbind(), so any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRankRecyclerView = null;
    target.mRankRefreshLayout = null;
  }
}
