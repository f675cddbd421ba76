/*
 * Exposes the contact person's name and phone number, both strings that may be null.
 */
package com.raldavan.model.instance;

/** Contact data of an organisation. */
public class OrgInfoModel {
    private String contactMan;
    private String phone;

    public String getContactMan() {
        return contactMan;
    }

    public String getPhone() {
        return phone;
    }
}
