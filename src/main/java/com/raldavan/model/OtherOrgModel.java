/*
 * Names another organisation unit the user can sign in to; being Serializable, it can be stored in
 * a Bundle or an Intent extra as one object.
 */
package com.raldavan.model;

import java.io.Serializable;

public class OtherOrgModel implements Serializable {

    private String instanceName;
    // the unit's id for api/instanceLogin
    private int loginType;

    public String getInstanceName() {
        return instanceName;
    }

    public int getLoginType() {
        return loginType;
    }
}
