package com.raldavan.activity.loginv2;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.raldavan.activity.SplashActivity;
import com.raldavan.base.BaseActivity;
import com.raldavan.presenter.UserPresenter;

/** What the registration, password-reset and other-organisation screens share. */
final class AccountForms {
    private AccountForms() {
    }

    /** The toolbar of the account screens: title in the middle, up arrow that leaves. */
    static void setupToolbar(final BaseActivity activity, Toolbar toolbar, TextView titleView, String title) {
        toolbar.setTitle("");
        titleView.setText(title);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /** Shows the progress while signing in; once signed in, starts the app again with the new session. */
    static UserPresenter.SimpleLoginCallback restartWhenSignedIn(final BaseActivity activity) {
        return new UserPresenter.SimpleLoginCallback() {
            @Override
            public void onPrepare() {
                activity.showProgress();
            }

            @Override
            public void onSuccess() {
                activity.hideProgress();
                activity.openActivity(SplashActivity.class);
                activity.finish();
            }

            @Override
            public void onFail(String reason) {
                activity.hideProgress();
                activity.showToast(reason);
            }
        };
    }
}
