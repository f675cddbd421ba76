/*
 * Receives the chosen OtherOrgModel under select_otherorg in initData, and initView uses it for
 * the toolbar title. The login button checks that both fields are filled, then signs in through
 * UserPresenter.loginOtherOrg with the organisation's login type. The AccountForms callback shows
 * progress and restarts at the splash screen once signed in.
 */
package com.raldavan.activity.loginv2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.model.OtherOrgModel;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.widget.MyEditText;

/** 第三方机构登录: the account and password the chosen organisation gave the reader. */
public class OtherOrgRegisterSecActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private MyEditText mAccountEt;
    private MyEditText mPwdEt;
    private Button mLoginBtn;

    /**
     * Set in initData and read in initView and on each tap. The sender must use the
     * select_otherorg key, or initView fails on null.
     */
    private OtherOrgModel otherOrg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loginv2_other_org_sec;
    }

    @Override
    protected void initData(Bundle extras) {
        otherOrg = (OtherOrgModel) extras.getSerializable("select_otherorg");
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        mToolbar = findViewById(R.id.common_toolbar);
        mToolbarTitle = findViewById(R.id.common_toolbar_title_tv);
        mAccountEt = findViewById(R.id.met_otherorg_account);
        mPwdEt = findViewById(R.id.met_otherorg_pwd);
        mLoginBtn = findViewById(R.id.btn_otherorg_login);
        AccountForms.setupToolbar(this, mToolbar, mToolbarTitle, otherOrg.getInstanceName());
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a field holding only spaces counts as empty.
                String account = mAccountEt.getText().toString().trim();
                String password = mPwdEt.getText().toString().trim();
                // For example, an account of "  " trims to empty: the toast shows and no request
                // is made.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.str_input_account_pwd));
                    return;
                }
                // A new presenter is made for each tap. The login type comes from the chosen
                // organisation, not from the form.
                new UserPresenter(OtherOrgRegisterSecActivity.this).loginOtherOrg(otherOrg.getLoginType(), account, password,
                        AccountForms.restartWhenSignedIn(OtherOrgRegisterSecActivity.this));
            }
        });
    }
}
