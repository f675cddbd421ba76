/*
 * Groups a magazine id and an issue count with a list of ClassContextItemModel issues, and parcels
 * the whole group, writing each issue through its own writeToParcel.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MagazineDataModel implements Parcelable {
	public int issuenumber; // 杂志期刊数
	public int magazineid; // 杂志ID
	/**
	 * The list is created at declaration, so it already exists when the Parcel constructor body
	 * runs, and readTypedList fills this list rather than making a new one.
	 */
	public List<ClassContextItemModel> issueinfo = new ArrayList<ClassContextItemModel>();

	public static final Parcelable.Creator<MagazineDataModel> CREATOR = new Creator<MagazineDataModel>() {
		@Override
		public MagazineDataModel[] newArray(int size) {
			return new MagazineDataModel[size];
		}

		@Override
		public MagazineDataModel createFromParcel(Parcel source) {
			return new MagazineDataModel(source);
		}
	};

	public MagazineDataModel() {
		super();
	}

	public MagazineDataModel(Parcel in) {
		issuenumber = in.readInt();
		magazineid = in.readInt();
		in.readTypedList(issueinfo, ClassContextItemModel.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(issuenumber);
		dest.writeInt(magazineid);
		dest.writeTypedList(issueinfo);
	}

	@Override
	public String toString() {
		return MagazineDataModel.class.getName();
	}

}
