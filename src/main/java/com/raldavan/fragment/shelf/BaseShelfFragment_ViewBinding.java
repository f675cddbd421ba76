/*
 * Looks up the tab strip, pager and refresh layout in the inflated view and assigns them to the
 * fragment's fields. unbind clears those fields again. A second unbind throws, because target is
 * set to null after the first one.
 */
package com.raldavan.fragment.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.flyco.tablayout.SlidingScaleTabLayout;

public class BaseShelfFragment_ViewBinding implements Unbinder {
  private BaseShelfFragment target;

  @UiThread
  public BaseShelfFragment_ViewBinding(BaseShelfFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has a different type, and the
    // quoted field name appears in that error.
    target.mTablayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_res_tabs, "field 'mTablayout'", SlidingScaleTabLayout.class);
    target.resViewPager = Utils.findRequiredViewAsType(source, R.id.bookshelf_res_viewpager, "field 'resViewPager'", ViewPager.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseShelfFragment target = this.target;
    // This guard makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTablayout = null;
    target.resViewPager = null;
    target.swipeRefreshLayout = null;
  }
}
