/*
 * Carries a reply listing new issues as ClassContextItemModel entries, together with a message, an
 * error text and a status, and parcels it as one object.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 新期刊数据封装
 */
public class NewIssuesResponeModel implements Parcelable {
	public String message;
	public List<ClassContextItemModel> data = new ArrayList<ClassContextItemModel>();
	public String errormsg;
	public int status;

	public static final Parcelable.Creator<NewIssuesResponeModel> CREATOR = new Creator<NewIssuesResponeModel>() {
		@Override
		public NewIssuesResponeModel[] newArray(int size) {
			return new NewIssuesResponeModel[size];
		}

		@Override
		public NewIssuesResponeModel createFromParcel(Parcel source) {
			return new NewIssuesResponeModel(source);
		}
	};

	public NewIssuesResponeModel() {
		super();
	}

	/**
	 * Here status comes last, after errormsg, unlike MagazineDataResponeModel where it comes
	 * first; the order must stay in step with this class's writeToParcel, not with the other
	 * class.
	 */
	public NewIssuesResponeModel(Parcel in) {
		message = in.readString();
		in.readTypedList(data, ClassContextItemModel.CREATOR);
		errormsg = in.readString();
		status = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeTypedList(data);
		dest.writeString(errormsg);
		dest.writeInt(status);
	}

	@Override
	public String toString() {
		return NewIssuesResponeModel.class.getName();
	}
}
