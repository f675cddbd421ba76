/*
 * Binds ReadingListContainerFragment's fields to views in its layout through ButterKnife and
 * attaches one click handler. The constructor resolves each id from source into a typed field,
 * then finds the season info icon and routes its clicks to the fragment's showSeasonInfo. That
 * icon is kept in seasonInfoView so unbind can detach the listener; unbind then nulls every field
 * it set. The fragment must not use these fields after unbind, and unbind works only once.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.jsbridge.BridgeWebView;
import com.raldavan.widget.TrapeziumView;

public class ReadingListContainerFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private ReadingListContainerFragment target;

  /**
   * Kept only so unbind can remove the click listener, since the fragment has no field for this
   * view.
   */
  private View seasonInfoView;

  @UiThread
  public ReadingListContainerFragment_ViewBinding(final ReadingListContainerFragment target,
      View source) {
    this.target = target;

    // Holds the view found for the click binding before it is stored and wired.
    View view;
    // Each lookup throws, naming the field in its message, when the id is missing from source or
    // the view has a different type, so the fields and the layout must stay in step.
    target.mJoinFl = Utils.findRequiredViewAsType(source, R.id.fl_readinglist_join, "field 'mJoinFl'", FrameLayout.class);
    target.mJoinTitle = Utils.findRequiredViewAsType(source, R.id.tv_readinglist_join_title, "field 'mJoinTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.tv_readinglist_join_content, "field 'webView'", BridgeWebView.class);
    target.mJoinBtn = Utils.findRequiredViewAsType(source, R.id.btn_readinglist_join, "field 'mJoinBtn'", Button.class);
    target.mReadingLayout = Utils.findRequiredViewAsType(source, R.id.ll_readinglist_ing, "field 'mReadingLayout'", LinearLayout.class);
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.tab_readinglist, "field 'mTablayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_readinglist, "field 'mViewPager'", ViewPager.class);
    target.mReadEndSrl = Utils.findRequiredViewAsType(source, R.id.srl_readinglist_end, "field 'mReadEndSrl'", SwipeRefreshLayout.class);
    target.mPersonBg = Utils.findRequiredViewAsType(source, R.id.trape_person_bg, "field 'mPersonBg'", TrapeziumView.class);
    target.mDepartBg = Utils.findRequiredViewAsType(source, R.id.trape_part_bg, "field 'mDepartBg'", TrapeziumView.class);
    target.mRankTv = Utils.findRequiredViewAsType(source, R.id.tv_readinglist_end_rank, "field 'mRankTv'", TextView.class);
    target.mRankShareTv = Utils.findRequiredViewAsType(source, R.id.tv_share_rank, "field 'mRankShareTv'", TextView.class);
    target.mSetDepartTextView = Utils.findRequiredViewAsType(source, R.id.tv_setdepartmens, "field 'mSetDepartTextView'", TextView.class);
    target.mSeasonNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_season_name, "field 'mSeasonNameTextView'", TextView.class);
    target.mRankTypeLayout = Utils.findRequiredViewAsType(source, R.id.ll_rank_type, "field 'mRankTypeLayout'", RelativeLayout.class);
    target.mRankPersionTextView = Utils.findRequiredViewAsType(source, R.id.tv_all_rank_person_child, "field 'mRankPersionTextView'", TextView.class);
    target.mRankDepartTextView = Utils.findRequiredViewAsType(source, R.id.tv_all_rank_part_child, "field 'mRankDepartTextView'", TextView.class);
    target.mRankPersionChildTextView = Utils.findRequiredViewAsType(source, R.id.tv_rank_person_child, "field 'mRankPersionChildTextView'", TextView.class);
    target.mScorePersonChildTextView = Utils.findRequiredViewAsType(source, R.id.tv_score_person_child, "field 'mScorePersonChildTextView'", TextView.class);
    target.mRankDepartNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_item_depart_name, "field 'mRankDepartNameTextView'", TextView.class);
    target.mRankDepartCNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_item_depart_cname, "field 'mRankDepartCNameTextView'", TextView.class);
    target.mRankPersonCNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_item_persion_cname, "field 'mRankPersonCNameTextView'", TextView.class);
    target.mRankDepartChildTextView = Utils.findRequiredViewAsType(source, R.id.tv_rank_part_child, "field 'mRankDepartChildTextView'", TextView.class);
    target.mScoreDepartChildTextView = Utils.findRequiredViewAsType(source, R.id.tv_score_part_child, "field 'mScoreDepartChildTextView'", TextView.class);
    target.mDepartLayout = Utils.findRequiredViewAsType(source, R.id.ll_depart, "field 'mDepartLayout'", LinearLayout.class);
    target.mNoDepartLayout = Utils.findRequiredViewAsType(source, R.id.fl_noDepart, "field 'mNoDepartLayout'", FrameLayout.class);
    // findRequiredView returns a plain View because only a click listener is needed; its message
    // names the target method rather than a field.
    view = Utils.findRequiredView(source, R.id.iv_season_info, "method 'showSeasonInfo'");
    seasonInfoView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it after
    // the current one, so a quick double tap calls showSeasonInfo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The anonymous listener keeps a reference to target until unbind removes it.
        target.showSeasonInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadingListContainerFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJoinFl = null;
    target.mJoinTitle = null;
    target.webView = null;
    target.mJoinBtn = null;
    target.mReadingLayout = null;
    target.mTablayout = null;
    target.mViewPager = null;
    target.mReadEndSrl = null;
    target.mPersonBg = null;
    target.mDepartBg = null;
    target.mRankTv = null;
    target.mRankShareTv = null;
    target.mSetDepartTextView = null;
    target.mSeasonNameTextView = null;
    target.mRankTypeLayout = null;
    target.mRankPersionTextView = null;
    target.mRankDepartTextView = null;
    target.mRankPersionChildTextView = null;
    target.mScorePersonChildTextView = null;
    target.mRankDepartNameTextView = null;
    target.mRankDepartCNameTextView = null;
    target.mRankPersonCNameTextView = null;
    target.mRankDepartChildTextView = null;
    target.mScoreDepartChildTextView = null;
    target.mDepartLayout = null;
    target.mNoDepartLayout = null;

    // Removing the listener drops the icon's reference to the anonymous listener, and through it
    // to the fragment, before the icon field itself is cleared.
    seasonInfoView.setOnClickListener(null);
    seasonInfoView = null;
  }
}
