// Stand-in for the Aliyun phone-number auth SDK (not served): where PhoneNumberAuthHelper delivers its results (TokenRet JSON).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
