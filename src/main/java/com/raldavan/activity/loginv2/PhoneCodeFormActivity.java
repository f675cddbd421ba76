/*
 * Base of the phone forms on activity_regist_v2. Subclasses supply the title and submit, and this
 * class does the rest. initView finds the views, creates the shared presenter, sets up the toolbar
 * and wires the two click handlers. Subclasses that override initView must call super first,
 * because mSubmitBtn and presenter are assigned there. The code button sends a code for a valid
 * phone. The submit button checks all three fields and calls submit only when they pass.
 */
package com.raldavan.activity.loginv2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.MyEditText;

/**
 * The phone form of registration and password reset (activity_regist_v2): phone, SMS code and
 * password; the code is texted on request, and the screen's own request is made once all three are valid.
 */
abstract class PhoneCodeFormActivity extends BaseActivity {
    private MyEditText mPhoneEt;
    private MyEditText mCodeEt;
    private TextView mGetCodeTv;
    private MyEditText mPwdEt;
    /**
     * Protected so a subclass can relabel it after super.initView.
     */
    protected Button mSubmitBtn;

    /**
     * Created in initView; subclasses make their own request through it in submit.
     */
    protected UserPresenter presenter;

    /**
     * String resource used as the toolbar title.
     */
    protected abstract int getTitleRes();

    /** Makes the screen's request with the valid form. */
    protected abstract void submit(String phone, String code, String password);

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
        mPhoneEt = findViewById(R.id.met_regist_phone);
        mCodeEt = findViewById(R.id.met_regist_code);
        mGetCodeTv = findViewById(R.id.tv_regist_get_code);
        mPwdEt = findViewById(R.id.met_regist_pwd);
        mSubmitBtn = findViewById(R.id.btn_regist_next);
        presenter = new UserPresenter(this);
        AccountForms.setupToolbar(this, findViewById(R.id.common_toolbar),
                findViewById(R.id.common_toolbar_title_tv), getString(getTitleRes()));
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });
    }

    /** Asks the server to text a code to the phone typed in; the button says so once it is sent. */
    private void sendCode() {
        String phone = mPhoneEt.getText().toString().trim();
        // The phone must pass StringUtils.isPhoneNumber before any request is sent.
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.str_input_phone));
            return;
        }
        // Disabled while the request runs, so repeated taps do not send more codes. Only a failure
        // re-enables it; after success it stays disabled and shows the sent text.
        mGetCodeTv.setEnabled(false);
        presenter.sendVerifyCode(phone, new UserPresenter.SimpleLoginCallback() {
            @Override
            public void onSuccess() {
                mGetCodeTv.setText(R.string.str_code_sent);
            }

            @Override
            public void onFail(String reason) {
                mGetCodeTv.setEnabled(true);
                showToast(reason);
            }
        });
    }

    private void checkAndSubmit() {
        String phone = mPhoneEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        String password = mPwdEt.getText().toString().trim();
        // The checks run in order, and only the first failure shows its toast. For example, a
        // valid phone, code "1234" and password "abc12", which has 5 characters, show the password
        // rule.
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.str_input_phone));
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.str_input_sms_code));
        } else if (password.length() < 6) {
            showToast(getString(R.string.str_input_pwd_rule));
        } else {
            // Reached only when the phone, code and password have all passed.
            submit(phone, code, password);
        }
    }
}
