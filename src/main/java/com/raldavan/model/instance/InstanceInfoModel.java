/*
 * Holds an organisation instance as read-only fields: numeric ids, name, auth code, expiry flag,
 * skin colour and logo name, plus nested lists of rights and libraries and the contact data in
 * OrgInfoModel. There are no setters, so every value comes from whatever fills the object, and the
 * lists and orgInfo may be null when absent.
 */
package com.raldavan.model.instance;

import java.util.List;

/** An organisation instance: its ids, licence state, rights and libraries. */
public class InstanceInfoModel {
    private int id;
    private int organizationId;
    private int productId;
    private int instanceType;
    private String instanceName;
    private String organizationAuthCode;
    /** 1 when the organisation's licence has expired. */
    private int isExpire;
    private String skinColor;
    private List<OperationListModel> operationList;
    /**
     * Each entry carries its own id, name, type and sort value.
     */
    private List<LibraryListModel> libraryList;
    private OrgInfoModel orgInfo;
    /** Name of the organisation's logo image. */
    private String logo;

    public int getId() {
        return id;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public int getProductId() {
        return productId;
    }

    public int getInstanceType() {
        return instanceType;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getOrganizationAuthCode() {
        return organizationAuthCode;
    }

    public int getIsExpire() {
        return isExpire;
    }

    public String getSkinColor() {
        return skinColor;
    }

    public List<OperationListModel> getOperationList() {
        return operationList;
    }

    public List<LibraryListModel> getLibraryList() {
        return libraryList;
    }

    public OrgInfoModel getOrgInfo() {
        return orgInfo;
    }

    public String getLogo() {
        return logo;
    }
}
