package com.raldavan.activity.loginv2;

import cn.com.teldadex.R;

/** 忘记密码: a new password for the phone, checked by the SMS code; then signed in with it. */
public class ForgetPwdV2Activity extends PhoneCodeFormActivity {

    @Override
    protected int getTitleRes() {
        return R.string.forget_pwd_title;
    }

    @Override
    protected void initView() {
        super.initView();
        mSubmitBtn.setText(R.string.forget_pwd_confirm);
    }

    @Override
    protected void submit(String phone, String code, String password) {
        presenter.resetPasswordAndLoginByPhone(code, password, phone, 0, AccountForms.restartWhenSignedIn(this));
    }
}
