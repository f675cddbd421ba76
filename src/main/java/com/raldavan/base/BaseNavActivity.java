package com.raldavan.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.ProgressDialogStyle;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the screens that run requests of their own: keeps their subscriptions until the screen
 * ends and shows a loading dialog.
 */
public abstract class BaseNavActivity extends BaseActivity {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private LoadingDialog loadingDialog;
    private ProgressDialog downloadDialog;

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

    /** The screen's navigation bar: the toolbar of its layout, if it has one. */
    protected View navBar;
    protected Context context = this;
    protected final String TAG = getClass().getSimpleName();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        navBar = findViewById(R.id.common_toolbar);
    }

    /** The navigation bar, below which a lazy fragment may pad its content. */
    public View getNavigationBar() {
        return navBar;
    }

    public void hideNavigationBar() {
        if (navBar != null) {
            navBar.setVisibility(View.GONE);
        }
    }

    public void showNavigationBar() {
        if (navBar != null) {
            navBar.setVisibility(View.VISIBLE);
        }
    }

    /** Lays the bar out again after its content changed. */
    public void refreshNavigationBar() {
        if (navBar != null) {
            navBar.requestLayout();
        }
    }

    /** Back to the bar's first state: shown. */
    public void resetNavigationBar() {
        showNavigationBar();
    }

    /** The title and its colour (a colour resource). */
    public void setNavTitle(String title, int colorRes) {
        setNavTitle(title);
        TextView titleView = findViewById(R.id.common_toolbar_title_tv);
        if (titleView != null) {
            titleView.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /** Colour (a colour resource) of the navigation bar's icons. */
    public void setNavTintColor(int colorRes) {
        if (navBar instanceof Toolbar && ((Toolbar) navBar).getNavigationIcon() != null) {
            ((Toolbar) navBar).getNavigationIcon().setTint(ContextCompat.getColor(this, colorRes));
        }
    }

    /** Title of the screen's navigation bar (the toolbar title of its layout). */
    public void setNavTitle(String title) {
        TextView titleView = findViewById(R.id.common_toolbar_title_tv);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Whether the session may play or download the voice album's units (the organisation's licence runs). */
    public boolean checkAccess(boolean play) {
        return checkAudioAccess(null, play, 1);
    }

    /** Background colour (a colour resource) of the screen's navigation bar (its toolbar). */
    public void setNavBackground(int colorRes) {
        View toolbar = findViewById(R.id.common_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundResource(colorRes);
        }
    }

    /** A progress dialog with a bar (EPUB download): text, cancel by back or outside tap, bar style. */
    public void showDownloadProgressDialog(String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                           ProgressDialogStyle.DialogOrientation orientation) {
        if (isFinishing()) {
            return;
        }
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(orientation == ProgressDialogStyle.DialogOrientation.HORIZONTAL
                ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        downloadDialog.setMessage(text);
        downloadDialog.setCancelable(cancelable);
        downloadDialog.setOnCancelListener(cancelListener);
        downloadDialog.show();
    }

    public void setProgressDialogValue(final int value) {
        runOnUiThread(() -> {
            if (downloadDialog != null) {
                downloadDialog.setProgress(value);
            }
        });
    }

    public void setProgressDialogMax(final int max) {
        runOnUiThread(() -> {
            if (downloadDialog != null) {
                downloadDialog.setMax(max);
            }
        });
    }

    /** Also closes the download progress dialog. */
    @Override
    public void hideProgress() {
        super.hideProgress();
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        hideLoading();
        super.onDestroy();
    }
}
