/*
 * Butter Knife binding for ScoreRankDetailFragment. The constructor finds tl_rank_detail and
 * vp_rank_detail in the inflated view and assigns them to mTablayout and mViewPager. It throws if
 * either is absent or of the wrong type. Unbind nulls both fields.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class ScoreRankDetailFragment_ViewBinding implements Unbinder {
  private ScoreRankDetailFragment target;

  @UiThread
  public ScoreRankDetailFragment_ViewBinding(ScoreRankDetailFragment target, View source) {
    this.target = target;

    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.tl_rank_detail, "field 'mTablayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_rank_detail, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreRankDetailFragment target = this.target;
    // Binding is single-use: the target is dropped here, so a repeat unbind throws instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTablayout = null;
    target.mViewPager = null;
  }
}
