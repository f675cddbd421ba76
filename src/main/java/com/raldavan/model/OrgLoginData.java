package com.raldavan.model;

import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.UserInfoModel;

// An organisation account's login as the middle-generation API answers it.
public class OrgLoginData extends InstanceModel {

    private UserInfoModel orgUserInfo;

    public UserInfoModel getOrgUserInfo() {
        return orgUserInfo;
    }
}
