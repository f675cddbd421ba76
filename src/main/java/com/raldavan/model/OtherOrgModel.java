package com.raldavan.model;

import java.io.Serializable;

public class OtherOrgModel implements Serializable {

    private String instanceName;

    public String getInstanceName() {
        return instanceName;
    }
}
