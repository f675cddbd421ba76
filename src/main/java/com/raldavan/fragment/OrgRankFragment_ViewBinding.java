/*
 * Binds the seven ranking-page views of OrgRankFragment by id, filling its fields, and unbind()
 * nulls them again. No listeners are attached here, so unbinding only clears fields. The
 * fragment's request callbacks rely on these fields becoming null to notice that its views are
 * gone.
 */
package com.raldavan.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class OrgRankFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), which uses this to reject a second call.
   */
  private OrgRankFragment target;

  @UiThread
  public OrgRankFragment_ViewBinding(OrgRankFragment target, View source) {
    this.target = target;

    // Each lookup fails if its id is missing or holds another view type, so the layout must
    // contain all seven views.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srf_Layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rankTv = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'rankTv'", TextView.class);
    target.rankIv = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'rankIv'", ImageView.class);
    target.rankIconIv = Utils.findRequiredViewAsType(source, R.id.iv_rank_icon, "field 'rankIconIv'", ImageView.class);
    target.rankNameTv = Utils.findRequiredViewAsType(source, R.id.tv_rank_name, "field 'rankNameTv'", TextView.class);
    target.rankScoreTv = Utils.findRequiredViewAsType(source, R.id.tv_rank_score, "field 'rankScoreTv'", TextView.class);
    target.rankRlv = Utils.findRequiredViewAsType(source, R.id.rl_rank, "field 'rankRlv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrgRankFragment target = this.target;
    // Calling unbind() twice throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, OrgRankFragment's null checks on rankTv and swipeRefreshLayout skip any late
    // updates to its views.
    target.swipeRefreshLayout = null;
    target.rankTv = null;
    target.rankIv = null;
    target.rankIconIv = null;
    target.rankNameTv = null;
    target.rankScoreTv = null;
    target.rankRlv = null;
  }
}
