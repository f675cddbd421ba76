/*
 * Runs the first registration step: the inherited form supplies phone, code and password, and the
 * presenter asks the server for a register key. On success the key's getTo() value goes to
 * RegistV2SecActivity under "user_register_key", and this screen finishes.
 */
package com.raldavan.activity.loginv2;

import android.os.Bundle;

import cn.com.teldadex.R;

import com.raldavan.model.RegisterKey;
import com.raldavan.presenter.UserPresenter;

/**
 * 新用户注册, first step: phone, SMS code and password; the server keeps them as a pending
 * registration that the second step completes.
 */
public class RegistV2Activity extends PhoneCodeFormActivity {

    @Override
    protected int getTitleRes() {
        return R.string.regist_title;
    }

    @Override
    protected void submit(String phone, String code, String password) {
        // The presenter takes the password before the code, the reverse of this method's
        // parameters, so keep that order when editing the call.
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
                // A refusal and an error end the same way: progress hidden and the reason shown as
                // a toast.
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
