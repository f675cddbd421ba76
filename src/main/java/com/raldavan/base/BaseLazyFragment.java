/*
 * Routes PageStateHost page-state calls to the host activity and to the base fragment's own views.
 * Loading is shown and hidden through the activity's progress indicator. Error and empty pages
 * call showErrorView and showEmptyView with the show flag set to true. Tip and retry-listener
 * calls are accepted but do nothing.
 */
package com.raldavan.base;

import android.view.View;

import com.raldavan.widget.PageStateHost;

/**
 * 支持懒加载的Fragment基类
 *
 */

public abstract class BaseLazyFragment extends BaseFragment implements PageStateHost {

    @Override
    public void showLoading() {
        // A detached fragment has no activity, so the call is dropped; the cast requires the host
        // to extend BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgress();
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
}
