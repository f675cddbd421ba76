/*
 * Wraps a server reply made of a status code, a message, a list of MagazineDataModel entries and
 * an error text, all parcelable as one object. Parceling nests three levels deep, since each entry
 * writes its own issue list of ClassContextItemModel.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MagazineDataResponeModel implements Parcelable {
	// 请求执行状态
	public int status;
	// 状态信息描述
	public String message;
	public List<MagazineDataModel> data = new ArrayList<MagazineDataModel>();
	//错误描述
	public String errormsg;

	public static final Parcelable.Creator<MagazineDataResponeModel> CREATOR = new Creator<MagazineDataResponeModel>() {
		@Override
		public MagazineDataResponeModel[] newArray(int size) {
			return new MagazineDataResponeModel[size];
		}

		@Override
		public MagazineDataResponeModel createFromParcel(Parcel source) {
			return new MagazineDataResponeModel(source);
		}
	};

	public MagazineDataResponeModel() {
		super();
	}

	public MagazineDataResponeModel(Parcel in) {
		status = in.readInt();
		message = in.readString();
		// The list is read third, between the two strings, matching writeToParcel, and it was
		// created by its initializer before this line runs.
		in.readTypedList(data, MagazineDataModel.CREATOR);
		errormsg = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeString(message);
		dest.writeTypedList(data);
		dest.writeString(errormsg);
	}

	@Override
	public String toString() {
		return MagazineDataResponeModel.class.getName();
	}
}
