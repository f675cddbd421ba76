package com.raldavan.activity.loginv2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.model.RegisterKey;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.MyEditText;

/**
 * 新用户注册, first step: phone, SMS code and password; the server keeps them as a pending
 * registration that the second step completes.
 */
public class RegistV2Activity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private MyEditText mPhoneEt;
    private MyEditText mCodeEt;
    private TextView mGetCodeTv;
    private MyEditText mPwdEt;
    private Button mNextBtn;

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
        mNextBtn = findViewById(R.id.btn_regist_next);
        presenter = new UserPresenter(this);
        setupToolbar(this, mToolbar, mToolbarTitle, getString(R.string.regist_title));
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(RegistV2Activity.this, presenter, mPhoneEt, mGetCodeTv);
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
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
            presenter.requestRegisterKey(phone, password, code, 0, new UserPresenter.ResultCallback<RegisterKey>() {
                @Override
                public void onPrepare() {
                    showProgress();
                }

                @Override
                public void onError(String reason) {
                    hideProgress();
                    showToast(reason);
                }

                @Override
                public void onFailure(String reason) {
                    onError(reason);
                }

                @Override
                public void onSuccess(RegisterKey key) {
                    hideProgress();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_register_key", key.getTo());
                    openActivity(RegistV2SecActivity.class, bundle);
                    finish();
                }
            });
        }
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

    /** Asks the server to text a code to the phone typed in; the button says so once it is sent. */
    static void sendCode(final BaseActivity activity, UserPresenter presenter, MyEditText phoneEt, final TextView button) {
        String phone = phoneEt.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(phone)) {
            activity.showToast(activity.getString(R.string.str_input_phone));
            return;
        }
        button.setEnabled(false);
        presenter.sendVerifyCode(phone, new UserPresenter.SimpleLoginCallback() {
            @Override
            public void onSuccess() {
                button.setText(R.string.str_code_sent);
            }

            @Override
            public void onFail(String reason) {
                button.setEnabled(true);
                activity.showToast(reason);
            }
        });
    }
}
