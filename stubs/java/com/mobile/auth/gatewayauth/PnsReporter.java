// Stand-in for the Aliyun phone-number auth SDK (not served): the SDK's log switch; this stand-in writes no SDK log.
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    public void setLoggerEnable(boolean enable) {
    }
}
