package com.raldavan.presenter;

/** The default (empty) answer of {@link UserPresenter.ResultCallback#onPrepare()}. */
public class QueryCallbackHelper {

    public static void onPrepare(UserPresenter.ResultCallback<?> callback) {
    }
}
