package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

// Answer of the old upgrade check; the old screens read only its result code.
public class UpgradeModel implements Parcelable {

    public static final Parcelable.Creator<UpgradeModel> CREATOR = new UpgradeModelCreator();

    public UpgradeModel() {
    }

    UpgradeModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
