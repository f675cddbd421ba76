/*
 * Holds one access entry made of a sort id, magazine and issue ids, and start and end date and
 * time ints, and parcels it for passing between components.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRoleItemModel implements Parcelable {

	public int sortid;
	public int magazineid;
	public int issueid;
	public int startdate;
	public int starttime;
	public int enddate;
	public int endtime;

	public static final Parcelable.Creator<UserRoleItemModel> CREATOR = new Creator<UserRoleItemModel>() {
		@Override
		public UserRoleItemModel[] newArray(int size) {
			return new UserRoleItemModel[size];
		}

		@Override
		public UserRoleItemModel createFromParcel(Parcel source) {
			return new UserRoleItemModel(source);
		}
	};

	/**
	 * The parcel order is magazineid, issueid, sortid, which is not the declaration order;
	 * writeToParcel uses the same sequence, so both must change together.
	 */
	public UserRoleItemModel(Parcel in) {
		magazineid = in.readInt();
		issueid = in.readInt();
		sortid = in.readInt();
		startdate = in.readInt();
		starttime = in.readInt();
		enddate = in.readInt();
		endtime = in.readInt();
	}

	public UserRoleItemModel() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(magazineid);
		dest.writeInt(issueid);
		dest.writeInt(sortid);
		dest.writeInt(startdate);
		dest.writeInt(starttime);
		dest.writeInt(enddate);
		dest.writeInt(endtime);
	}

	@Override
	public String toString() {
		// Only the two dates are printed, so the ids and times never appear in log output.
		return UserRoleItemModel.class.getName() + ",startdate=" + startdate
				+ ",enddate=" + enddate;
	}
}
