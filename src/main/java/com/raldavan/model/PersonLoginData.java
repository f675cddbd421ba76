package com.raldavan.model;

import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.UserInfoModel;

// A person's login as the middle-generation API answers it: the session (instance, user, token),
// the organisation account the person uses, the user key and how the person signed in.
public class PersonLoginData extends InstanceModel {

    private UserInfoModel orgUserInfo;
    private String key;
    // 1 password, 2 SMS code
    private int passwordType;

    public UserInfoModel getOrgUserInfo() {
        return orgUserInfo;
    }

    public String getKey() {
        return key;
    }

    public int getPasswordType() {
        return passwordType;
    }
}
