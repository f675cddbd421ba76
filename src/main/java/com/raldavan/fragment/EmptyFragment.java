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
        // 0 is never a valid Android resource ID, so this names no layout.
        return 0;
    }

    @Override
    protected View createContentView() {
        // No content view is built here, and every hook below does nothing.
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void releaseData() {

    }


}
