/*
 * Connects ScoreRankFragment's history list and no-rank placeholder from the source view, and
 * clears both fields on unbind. A second unbind throws because target is already null.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class ScoreRankFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the single allowed unbind. After that, unbind refuses to run
   * again.
   */
  private ScoreRankFragment target;

  @UiThread
  public ScoreRankFragment_ViewBinding(ScoreRankFragment target, View source) {
    // Both lookups throw if their id is missing from source or if the view has the wrong class.
    this.target = target;

    target.mRankRecyclerView = Utils.findRequiredViewAsType(source, R.id.rlv_season_history, "field 'mRankRecyclerView'", RecyclerView.class);
    target.mNoRankLayout = Utils.findRequiredViewAsType(source, R.id.fl_noRank, "field 'mNoRankLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreRankFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRankRecyclerView = null;
    target.mNoRankLayout = null;
  }
}
