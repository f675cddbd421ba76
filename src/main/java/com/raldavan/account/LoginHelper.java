package com.raldavan.account;

import com.raldavan.base.BaseActivity;
import com.raldavan.presenter.UserPresenter;

/**
 * One-key login for a screen: signs in with the carrier token, or registers with it (into the
 * organisation of an auth code). A code the server answers with goes to onNextStep (40002: not
 * registered yet; 22000-23000: the organisation has not licensed the product or it expired).
 */
public class LoginHelper {

    public interface Callback {
        void onSuccess();

        void onFailure(String errMsg);

        void onError(String errMsg);

        default void onNextStep(int nextWhat, String aliToken) {
        }
    }

    private final UserPresenter presenter;

    public LoginHelper(BaseActivity activity) {
        presenter = new UserPresenter(activity);
    }

    public void loginByAliToken(final String aliToken, final Callback callback) {
        presenter.loginByOneKey(aliToken, wrap(callback, aliToken));
    }

    /** Registration: a phone's key or the carrier token, with the auth code of the organisation to join. */
    public void login(String to, String aliToken, String code, String name, String orgCode, Callback callback) {
        presenter.register(to, aliToken, code, name, orgCode, wrap(callback, aliToken));
    }

    private static UserPresenter.LoginCallback wrap(final Callback callback, final String aliToken) {
        return new UserPresenter.LoginCallback() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onError(String reason) {
                callback.onError(reason);
            }

            @Override
            public void onFailure(String reason) {
                callback.onFailure(reason);
            }

            @Override
            public void onCodeError(int code) {
            }

            @Override
            public void onErrorCode(int errorCode, String vcToken) {
                callback.onNextStep(errorCode, vcToken != null ? vcToken : aliToken);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        };
    }
}
