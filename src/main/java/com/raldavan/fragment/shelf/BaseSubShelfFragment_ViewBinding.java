/*
 * Butter Knife binding for BaseSubShelfFragment: the constructor finds the tab layout, the pager
 * and the swipe-refresh layout in the inflated source view and stores them in the fragment's
 * fields, throwing if one is missing or of the wrong type, and unbind() nulls them and detaches
 * the binder.
 */
package com.raldavan.fragment.shelf;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.flyco.tablayout.SlidingScaleTabLayout;

public class BaseSubShelfFragment_ViewBinding implements Unbinder {
    private BaseSubShelfFragment target;

    @UiThread
    public BaseSubShelfFragment_ViewBinding(BaseSubShelfFragment target, View source) {
        this.target = target;

        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_res_tabs, "field 'mTablayout'", SlidingScaleTabLayout.class);
        target.resViewPager = Utils.findRequiredViewAsType(source, R.id.bookshelf_res_viewpager, "field 'resViewPager'", ViewPager.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseSubShelfFragment target = this.target;
        // Calling unbind() twice throws here, because the first call already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTablayout = null;
        target.resViewPager = null;
        target.swipeRefreshLayout = null;
    }
}
