package com.raldavan.activity.loginv2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.activity.SplashActivity;
import com.raldavan.base.BaseActivity;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.MyEditText;

/** 忘记密码: a new password for the phone, checked by the SMS code; then signed in with it. */
public class ForgetPwdV2Activity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private MyEditText mPhoneEt;
    private MyEditText mCodeEt;
    private TextView mGetCodeTv;
    private MyEditText mPwdEt;
    private Button mConfirmBtn;

    private UserPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_v2;
    }

    @Override
    protected void initData(Bundle extras) {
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
        mPhoneEt = findViewById(R.id.met_regist_phone);
        mCodeEt = findViewById(R.id.met_regist_code);
        mGetCodeTv = findViewById(R.id.tv_regist_get_code);
        mPwdEt = findViewById(R.id.met_regist_pwd);
        mConfirmBtn = findViewById(R.id.btn_regist_next);
        presenter = new UserPresenter(this);
        RegistV2Activity.setupToolbar(this, mToolbar, mToolbarTitle, getString(R.string.forget_pwd_title));
        mConfirmBtn.setText(R.string.forget_pwd_confirm);
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistV2Activity.sendCode(ForgetPwdV2Activity.this, presenter, mPhoneEt, mGetCodeTv);
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        String phone = mPhoneEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        String password = mPwdEt.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.str_input_phone));
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.str_input_sms_code));
        } else if (password.length() < 6) {
            showToast(getString(R.string.str_input_pwd_rule));
        } else {
            presenter.resetPasswordAndLoginByPhone(code, password, phone, 0, new UserPresenter.SimpleLoginCallback() {
                @Override
                public void onPrepare() {
                    showProgress();
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    openActivity(SplashActivity.class);
                    finish();
                }

                @Override
                public void onFail(String reason) {
                    hideProgress();
                    showToast(reason);
                }
            });
        }
    }
}
