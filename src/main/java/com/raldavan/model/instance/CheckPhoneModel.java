package com.raldavan.model.instance;

/** Answer of uc/checkLogin: the person's org user id (-1 not registered) or a token. */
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
