/*
 * Placeholder lazy navigation fragment that supplies no layout or custom view and leaves every
 * setup, data and release hook empty.
 */
package com.raldavan.fragment;

import android.view.View;

import com.raldavan.base.BaseNavLazyFragment;

/**
 * 空白控制器
 *
 */
public class EmptyFragment extends BaseNavLazyFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Unlike the hooks above, releaseData carries no override annotation and is public, so outside
     * code can call it.
     */
    public void releaseData() {

    }


}
