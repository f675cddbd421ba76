/*
 * Connects each @BindView field of UserRankActivity to its view: a constructor looks every field
 * up by resource id under a root view and stores it in the activity. unbind later sets the same
 * fields back to null and forgets the activity, so it may run only once per binding.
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

public class UserRankActivity_ViewBinding implements Unbinder {
  /**
   * Held only between binding and unbind; null afterwards marks the binding as cleared.
   */
  private UserRankActivity target;

  /**
   * Uses the window's decor view as the root, so the content view must be set before this runs.
   */
  @UiThread
  public UserRankActivity_ViewBinding(UserRankActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException when the id is missing under source or the view has
   * another type; the quoted field name goes into that message.
   */
  @UiThread
  public UserRankActivity_ViewBinding(UserRankActivity target, View source) {
    this.target = target;

    target.mMineLayout = Utils.findRequiredViewAsType(source, R.id.rl_item_rank, "field 'mMineLayout'", RelativeLayout.class);
    target.mRankNumTextView = Utils.findRequiredViewAsType(source, R.id.tv_rank_num, "field 'mRankNumTextView'", TextView.class);
    target.mRankNumImageView = Utils.findRequiredViewAsType(source, R.id.iv_rank_num, "field 'mRankNumImageView'", ImageView.class);
    target.mOwnRankheading = Utils.findRequiredViewAsType(source, R.id.iv_rank_headimg_own, "field 'mOwnRankheading'", ImageView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTextView'", TextView.class);
    target.mDepartmensTextView = Utils.findRequiredViewAsType(source, R.id.tv_departmens, "field 'mDepartmensTextView'", TextView.class);
    target.mScoreTextView = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mScoreTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_history_rank_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.tab_readinglist, "field 'mTablayout'", TabLayout.class);
    target.pullUpRefreshView = Utils.findRequiredViewAsType(source, R.id.erl_refresh, "field 'pullUpRefreshView'", EasyRefreshLayout.class);
    target.mSeasonNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_season_name, "field 'mSeasonNameTextView'", MarqueeTextView.class);
    target.mSeasonTimeTextView = Utils.findRequiredViewAsType(source, R.id.tv_season_time, "field 'mSeasonTimeTextView'", MarqueeTextView.class);
    target.mSeasonFlagButton = Utils.findRequiredViewAsType(source, R.id.bt_season_flag, "field 'mSeasonFlagButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserRankActivity target = this.target;
    // A second call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later call reaches the check
    // above.
    this.target = null;

    target.mMineLayout = null;
    target.mRankNumTextView = null;
    target.mRankNumImageView = null;
    target.mOwnRankheading = null;
    target.mNameTextView = null;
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
