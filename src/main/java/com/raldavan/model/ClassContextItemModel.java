/*
 * Describes one magazine issue (ids, names, image count, two prices, a path and further ints) and
 * parcels it, so it can travel inside the lists of MagazineDataModel and NewIssuesResponeModel.
 * The Parcel constructor and writeToParcel share one field order, and readers and writers must
 * keep that order in step.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 包含期的内容ID,期ID
 * 
 * @ClassName: ClassContext
 * @Description: 包含期的内容ID,期ID
 * 
 */
public class ClassContextItemModel implements Parcelable {
	public int issueid;// 期ID
	public String issuename;
	public int magazineid;// 杂志ID
	public String magazinename;
	public int count;// 图片总数
	public String guid;
	public int price0;// 期刊版价格 已折扣
	public int price1;// 期刊版价格 未折扣
	public int start;
	public String path;
	public int toll;

	public static final Parcelable.Creator<ClassContextItemModel> CREATOR = new Creator<ClassContextItemModel>() {
		@Override
		public ClassContextItemModel[] newArray(int size) {
			return new ClassContextItemModel[size];
		}

		@Override
		public ClassContextItemModel createFromParcel(Parcel source) {
			return new ClassContextItemModel(source);
		}
	};

	public ClassContextItemModel() {
		super();
	}

	/**
	 * Ints and strings are read in writeToParcel's order; a new field has to go at the same
	 * position in both methods, or every later value shifts.
	 */
	public ClassContextItemModel(Parcel in) {
		issueid = in.readInt();
		issuename = in.readString();
		magazineid = in.readInt();
		magazinename = in.readString();
		count = in.readInt();
		guid = in.readString();
		price0 = in.readInt();
		price1 = in.readInt();
		start = in.readInt();
		path = in.readString();
		toll = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(issueid);
		dest.writeString(issuename);
		dest.writeInt(magazineid);
		dest.writeString(magazinename);
		dest.writeInt(count);
		dest.writeString(guid);
		dest.writeInt(price0);
		dest.writeInt(price1);
		dest.writeInt(start);
		dest.writeString(path);
		dest.writeInt(toll);
	}

	@Override
	public String toString() {
		return ClassContextItemModel.class.getName() + ",issueid=" + issueid
				+ ",issuename=" + issuename;
	}
}
