package com.raldavan.model;

// JSON body of the avatar profile request.
public class AvatarProfileRequest {

    private String orgId;
    private String instanceId;

    public AvatarProfileRequest(String orgId, String instanceId) {
        this.orgId = orgId;
        this.instanceId = instanceId;
    }
}
