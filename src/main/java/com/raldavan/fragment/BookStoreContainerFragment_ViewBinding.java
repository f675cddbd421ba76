/*
 * Binds the store container's views and its empty-state click. The constructor finds each required
 * view by id, casts it and stores it in the fragment's fields, then wires the empty-state card to
 * onNullClick. unbind can run only once; it clears the fields and detaches the click listener, so
 * the fragment and the views no longer reference each other.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BookStoreContainerFragment_ViewBinding implements Unbinder {

    private BookStoreContainerFragment target;

    /**
     * Kept only so unbind can remove the listener set on this card.
     */
    private View nullCardView;

    @UiThread
    public BookStoreContainerFragment_ViewBinding(final BookStoreContainerFragment target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_bookstorecontainer, "field 'mViewPager'", ViewPager.class);
        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.bookstorecontainer_pager_tabs, "field 'mTablayout'", TabLayout.class);
        target.mLibraryFragmentContainer = Utils.findRequiredViewAsType(source, R.id.ll_bookstorecontainer_content, "field 'mLibraryFragmentContainer'", LinearLayout.class);
        target.mNullContainer = Utils.findRequiredViewAsType(source, R.id.bookstore_fragment_null_container, "field 'mNullContainer'", RelativeLayout.class);
        target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.bookstore_more, "field 'mMoreTv'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.item_bookstore_null_cardview, "method 'onNullClick'");
        nullCardView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap opens one web page.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNullClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BookStoreContainerFragment target = this.target;
        // After the first unbind target is null, so a second call throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mTablayout = null;
        target.mLibraryFragmentContainer = null;
        target.mNullContainer = null;
        target.mMoreTv = null;

        // Detaching the listener drops its reference to the fragment, which the anonymous class
        // holds through target.
        nullCardView.setOnClickListener(null);
        nullCardView = null;
    }
}
