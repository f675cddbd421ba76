// Stand-in for the Alipay SDK (not served): there is no Alipay service here, so every payment ends as cancelled by the user (resultStatus 6001), never paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Alipay's status for "the user cancelled". */
    public static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's result form, e.g. resultStatus={6001};memo={...};result={}.
     *
     * @param orderInfo the signed order string
     * @param isShowPayLoading whether Alipay would show its loading view
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消支付};result={}";
    }
}
