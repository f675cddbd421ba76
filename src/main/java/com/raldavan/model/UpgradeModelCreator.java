package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private, so only code in com.raldavan.model can use this creator directly.
 */
final class UpgradeModelCreator implements Parcelable.Creator<UpgradeModel> {
	@Override
	public UpgradeModel[] newArray(int size) {
		return new UpgradeModel[size];
	}

	@Override
	public UpgradeModel createFromParcel(Parcel source) {
		return new UpgradeModel(source);
	}
}
