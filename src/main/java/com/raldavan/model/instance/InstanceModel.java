/*
 * Bundles the instance, the user and the tokens of the current login. Only userInfo can be changed
 * after creation, through setUserInfo.
 */
package com.raldavan.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The current login as the server returns it: the organisation instance, the signed-in user (if
 * any) and the user token. It travels in intents as its JSON form.
 */
public class InstanceModel implements Parcelable {
    private InstanceInfoModel instanceInfo;
    private UserInfoModel userInfo;
    private String token;
    private String recordToken;
    private int organizationUserId;

    public InstanceInfoModel getInstanceInfo() {
        return instanceInfo;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public String getRecordToken() {
        return recordToken;
    }

    public int getOrganizationUserId() {
        return organizationUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels the whole object as a single Gson JSON string rather than field by field. Any
        // new field is therefore carried automatically, including nested models that are not
        // Parcelable themselves.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<InstanceModel> CREATOR = new Creator<InstanceModel>() {
        @Override
        public InstanceModel createFromParcel(Parcel in) {
            // Rebuilds the object from that JSON string, so reading and writing must both go
            // through Gson. A field absent from the JSON keeps its Java default, null or 0.
            return new Gson().fromJson(in.readString(), InstanceModel.class);
        }

        @Override
        public InstanceModel[] newArray(int size) {
            return new InstanceModel[size];
        }
    };
}
