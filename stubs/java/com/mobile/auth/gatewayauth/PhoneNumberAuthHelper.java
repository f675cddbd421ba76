// Stand-in for the Aliyun phone-number auth SDK (not served): one-key sign-in needs the carrier's gateway, which this environment lacks, so every token request fails with 600008 and the app falls back to its normal login.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    /** The SDK's code for "mobile data network not available". */
    public static final String CODE_NO_MOBILE_NETWORK = "600008";

    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** The SDK key; no gateway is asked here, so it is not needed. */
    public void setAuthSDKInfo(String info) {
    }

    // The auth page settings below have no page to go to and are ignored.

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    /**
     * Answers on the main thread, through the listener set at that moment, that one-key sign-in
     * is not available. No auth page is shown.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        final TokenRet ret = new TokenRet();
        ret.setCode(CODE_NO_MOBILE_NETWORK);
        ret.setMsg("移动数据网络不可用，无法一键登录");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener current = listener;
                if (current != null) {
                    current.onTokenFailed(ret.toJsonString());
                }
            }
        });
    }

    /** No auth page is shown, so there is none to close. */
    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }
}
