package com.raldavan.model.instance;

/** Answer of uc/checkLogin: the user id of the organisation account the phone is bound to (0 none, -1 not registered) or a token. */
public class CheckPhoneModel {
    private int organizationUserId;
    private String token;

    public int getOrganizationUserId() {
        return organizationUserId;
    }

    public String getToken() {
        return token;
    }
}
