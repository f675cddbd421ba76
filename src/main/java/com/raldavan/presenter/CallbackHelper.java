package com.raldavan.presenter;

/** The default (empty) answers of {@link UserPresenter.LoginCallback} for callbacks with nothing to do there. */
public class CallbackHelper {

    public static void onPrepare(UserPresenter.LoginCallback callback) {
    }

    public static void onCodeError(UserPresenter.LoginCallback callback, int code) {
    }

    public static void onErrorCode(UserPresenter.LoginCallback callback, int errorCode, String vcToken) {
    }
}
