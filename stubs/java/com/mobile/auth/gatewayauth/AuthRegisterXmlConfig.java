// Stand-in for the Aliyun phone-number auth SDK (not served): a layout to overlay on the auth page; there is no auth page here, so the settings are accepted and ignored.
package com.mobile.auth.gatewayauth;

public class AuthRegisterXmlConfig {

    private AuthRegisterXmlConfig() {
    }

    public static class Builder {

        /** The second argument is the SDK's view delegate; callers pass null. */
        public Builder setLayout(int layoutId, Object viewDelegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
