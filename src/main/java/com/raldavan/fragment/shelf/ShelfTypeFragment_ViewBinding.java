/*
 * Connects ShelfTypeFragment's tab layout and pager fields to views in its inflated layout, and
 * clears them again on unbind.
 */
package com.raldavan.fragment.shelf;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.flyco.tablayout.SlidingScaleTabLayout;

public class ShelfTypeFragment_ViewBinding implements Unbinder {
    private ShelfTypeFragment target;

    @UiThread
    public ShelfTypeFragment_ViewBinding(ShelfTypeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType looks up each id in source and casts the result; the quoted field
        // name appears in the error raised when a view is missing.
        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_pager_tabs, "field 'mTablayout'", SlidingScaleTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.bookshelf_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShelfTypeFragment target = this.target;
        // A second unbind is rejected, since the first call has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulled fields are what the fragment's null check in onHomeTabChange relies on.
        target.mTablayout = null;
        target.mViewPager = null;
    }
}
