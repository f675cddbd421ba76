// Stand-in for the Alipay SDK helper (not served): builds and signs the order string; payment itself is an outside service (see PayTask).
package com.alipay.sdk.pay;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * getOrderInfo writes the order in Alipay's key="value"&... form. No merchant private key is
 * available here, so sign() gives a SHA-256 digest of the order (Base64), marked by
 * getSignType() as such; the payment stand-in never pays, so no party checks it.
 */
public class AlipayUtil {

    private static AlipayUtil instance;

    public static synchronized AlipayUtil getInstance() {
        if (instance == null) {
            instance = new AlipayUtil();
        }
        return instance;
    }

    public String getOrderInfo(String subject, String body, String price, String orderId) {
        return "out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    public String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSignType() {
        return "sign_type=\"SHA256\"";
    }
}
