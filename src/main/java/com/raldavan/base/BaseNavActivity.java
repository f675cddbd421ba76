package com.raldavan.base;

import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.widget.LoadingDialog;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the screens that run requests of their own: keeps their subscriptions until the screen
 * ends and shows a loading dialog.
 */
public abstract class BaseNavActivity extends BaseActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private LoadingDialog loadingDialog;

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Title of the screen's navigation bar (the toolbar title of its layout). */
    public void setNavTitle(String title) {
        TextView titleView = findViewById(R.id.common_toolbar_title_tv);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        hideLoading();
        super.onDestroy();
    }
}
