/*
 * A read-only view of one organisation: its display name, the auth code that identifies it, and
 * whether the person is currently its organisation user.
 */
package com.raldavan.model.instance;

/** An organisation the person may switch to (uc/orgUserAuthList). */
public class GrandOrgListModel {
    private String organizationName;
    private String organizationAuthCode;
    private boolean currentlyOrgUser;

    public String getOrganizationName() {
        return organizationName;
    }

    public String getOrganizationAuthCode() {
        return organizationAuthCode;
    }

    public boolean isCurrentlyOrgUser() {
        return currentlyOrgUser;
    }
}
