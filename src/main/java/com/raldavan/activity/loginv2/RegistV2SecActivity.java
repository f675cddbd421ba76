/*
 * Collects an organisation auth code and a name, then hands them to UserPresenter.register
 * together with whichever registration credential the previous screen passed. initData reads the
 * extras and initView binds the views. Each tap of the finish button sends one request, whose
 * result is handled by AccountForms.restartWhenSignedIn.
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
import com.raldavan.presenter.UserPresenter;
import com.raldavan.widget.MyEditText;

/**
 * 新用户注册, second step: the organisation to join (its auth code) and the reader's name. Completes
 * a phone registration (extra "user_register_key") or a one-key one (extra
 * "user_register_ali_token"), then starts the app again with the new account.
 */
public class RegistV2SecActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private MyEditText mOrgCodeEt;
    private MyEditText mNameEt;
    private Button mFinishBtn;

    /**
     * Both are set from the extras and forwarded unchanged. Either may be null when its extra was
     * absent, because Bundle.getString returns null for a missing key.
     */
    private String registerKey;
    private String aliToken;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_v2_sec;
    }

    @Override
    protected void initData(Bundle extras) {
        registerKey = extras.getString("user_register_key");
        aliToken = extras.getString("user_register_ali_token");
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
        mOrgCodeEt = findViewById(R.id.met_regist_orgcode);
        mNameEt = findViewById(R.id.met_regist_name);
        mFinishBtn = findViewById(R.id.btn_regist_finish);
        AccountForms.setupToolbar(this, mToolbar, mToolbarTitle, getString(R.string.regist_title));
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orgCode = mOrgCodeEt.getText().toString().trim();
                // Only the org code is required. The name is trimmed and sent even when that
                // leaves "".
                if (TextUtils.isEmpty(orgCode)) {
                    showToast(getString(R.string.str_input_org_code));
                    return;
                }
                // A fresh presenter is built on each tap, and the same org code fills both the
                // third and the fifth arguments.
                new UserPresenter(RegistV2SecActivity.this).register(registerKey, aliToken, orgCode,
                        mNameEt.getText().toString().trim(), orgCode, AccountForms.restartWhenSignedIn(RegistV2SecActivity.this));
            }
        });
    }
}
