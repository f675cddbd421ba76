package com.raldavan.base;

import com.raldavan.config.AppConfig2;

/** Ends the signed-in session: the app is then a guest of the default organisation. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void logout() {
        AppConfig2.loginType = 2;
        AppConfig2.departList.clear();
        AppConfig2.cleanInstance();
    }
}
