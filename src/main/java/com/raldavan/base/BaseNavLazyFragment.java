/*
 * Adds navigation-bar control to the lazy-loading fragment and requires the host activity to be a
 * BaseNavActivity. On lazy load, a subclass that returns true from hasNavPadding gets top padding
 * equal to the bar height plus the status bar height. That height is read in a task posted to the
 * bar, not at once. The hide, show, refresh and reset methods forward to the activity, and
 * onNavHidden and onNavShown are empty hooks for subclasses.
 */
package com.raldavan.base;

import android.view.View;

import com.raldavan.config.AppContext;
import com.raldavan.widget.PageStateHost;

/**
 * 支持懒加载且显示导航栏的fragment基类
 *
 */

public abstract class BaseNavLazyFragment extends BaseLazyFragment implements PageStateHost {

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (hasNavPadding()) {
            // Padding is set on rootView only once the height arrives; if the activity is gone,
            // measureHeight does nothing and no padding is set.
            measureHeight(height -> setTopPadding(height));
        }
    }

    private void setTopPadding(int height) {
        rootView.setPadding(0, height, 0, 0);
    }

    public void measureHeight(HeightCallback callback) {
        if (getActivity() != null) {
            View navigationBar = ((BaseNavActivity) getActivity()).getNavigationBar();
            // Posting defers the read until the bar has been laid out, since getHeight returns 0
            // before layout.
            navigationBar.post(() -> dispatchHeight(navigationBar, callback));
        }
    }

    private void dispatchHeight(View navigationBar, HeightCallback callback) {
        // 导航栏高度加上状态栏高度
        int heightNav = navigationBar.getHeight() + AppContext.getStatusBarHeight(getActivity());
        if (callback != null) {
            callback.onHeightChanged(heightNav);
        }
    }

    protected interface HeightCallback {

        void onHeightChanged(int height);
    }


    public void hideNavigation() {
        if (getActivity() != null) {
            ((BaseNavActivity) getActivity()).hideNavigationBar();
        }
    }

    public void showNavigation() {
        if (getActivity() != null) {
            ((BaseNavActivity) getActivity()).showNavigationBar();
        }
    }

    public void refreshNavigation() {
        if (getActivity() != null) {
            ((BaseNavActivity) getActivity()).refreshNavigationBar();
        }
    }

    public void resetNavigation() {
        if (getActivity() != null) {
            ((BaseNavActivity) getActivity()).resetNavigationBar();
        }
    }

    @Override
    public void showLoading() {
        // Unlike BaseLazyFragment, this passes a delay of 500 to the activity instead of showing
        // progress at once.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressDelayed(500);
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void showTip(String tip, View.OnClickListener onClickListener) {
    }

    @Override
    public void showErrorPage(String tip, View.OnClickListener onClickListener, int imgRes) {
        showErrorView(true, tip, onClickListener, imgRes);
    }

    @Override
    public void showEmptyPage(String emptyPageTip, View.OnClickListener onClickListener) {
        showEmptyView(true, emptyPageTip, onClickListener);
    }

    @Override
    public void setRetryListener(View.OnClickListener onClickListener) {

    }

    public void onNavHidden() {

    }

    public void onNavShown() {

    }

    /**
     * Defaults to false, so onLazyLoad adds no top padding unless a subclass overrides this.
     */
    public boolean hasNavPadding() {
        return false;
    }
}
