/*
 * Binds the history-rank screen's views into fields of a HistortRankActivity and later clears
 * them. A constructor looks up each required view by resource id under a root view, casts it to
 * the field's type and assigns it to the matching activity field. unbind sets every one of those
 * fields back to null. The binding must be created after the activity's layout is set, and unbind
 * may run only once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;
import com.raldavan.widget.MarqueeTextView;

public class HistortRankActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are written. It becomes null after unbind, which is how a second
   * unbind is detected.
   */
  private HistortRankActivity target;

  /**
   * Uses the window's decor view as the search root, so every id below is looked up across the
   * whole activity layout.
   */
  @UiThread
  public HistortRankActivity_ViewBinding(HistortRankActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistortRankActivity_ViewBinding(HistortRankActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view has another type. The quoted
    // string names the field in that error message.
    target.mRankNumTextView = Utils.findRequiredViewAsType(source, R.id.tv_rank_num, "field 'mRankNumTextView'", TextView.class);
    target.mRankNumImageView = Utils.findRequiredViewAsType(source, R.id.iv_rank_num, "field 'mRankNumImageView'", ImageView.class);
    target.mOwnRankheading = Utils.findRequiredViewAsType(source, R.id.iv_rank_headimg_own, "field 'mOwnRankheading'", ImageView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTextView'", TextView.class);
    target.mItemRankLayoutl = Utils.findRequiredViewAsType(source, R.id.rl_item_rank, "field 'mItemRankLayoutl'", RelativeLayout.class);
    target.mDepartmensTextView = Utils.findRequiredViewAsType(source, R.id.tv_departmens, "field 'mDepartmensTextView'", TextView.class);
    target.mScoreTextView = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mScoreTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_history_rank_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.tab_readinglist, "field 'mTablayout'", TabLayout.class);
    target.pullUpRefreshView = Utils.findRequiredViewAsType(source, R.id.erl_refresh, "field 'pullUpRefreshView'", EasyRefreshLayout.class);
    // The cast here is to MarqueeTextView, so a plain TextView at this id fails the lookup.
    target.mSeasonNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_season_name, "field 'mSeasonNameTextView'", MarqueeTextView.class);
    target.mSeasonTimeTextView = Utils.findRequiredViewAsType(source, R.id.tv_season_time, "field 'mSeasonTimeTextView'", MarqueeTextView.class);
    target.mSeasonFlagButton = Utils.findRequiredViewAsType(source, R.id.bt_season_flag, "field 'mSeasonFlagButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistortRankActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so that any later unbind call hits the check above and throws
    // instead of nulling the fields twice.
    this.target = null;

    target.mRankNumTextView = null;
    target.mRankNumImageView = null;
    target.mOwnRankheading = null;
    target.mNameTextView = null;
    target.mItemRankLayoutl = null;
    target.mDepartmensTextView = null;
    target.mScoreTextView = null;
    target.mRecyclerView = null;
    target.mToolbar = null;
    target.tvTitle = null;
    target.mRefreshLayout = null;
    target.mTablayout = null;
    target.pullUpRefreshView = null;
    target.mSeasonNameTextView = null;
    target.mSeasonTimeTextView = null;
    target.mSeasonFlagButton = null;
  }
}
