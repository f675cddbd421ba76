/*
 * Holds one purchasable package with its fees, type, duration and quantity, and moves it between
 * Android components as a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR hands unparceling to that constructor. compareTo orders
 * packages by the text of their ids.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 套餐价格JSON封装
 * 
 * @ClassName: BuypackageItemModel
 * @Description: 套餐价格JSON封装
 * 
 */
public class BuypackageItemModel implements Parcelable, Comparable {
	public int packageid;
	public String name;
	public String packageinfo;
	public String packagesign;//套餐标签
	public int fee_md;
	public int fee_usd;
	public int fee_cny;
	public int ordertype;//类型
	public int duration;
	public int quantity;
	public int paperprice;
	// the trolley's price bar: price in cents, storage in MB
	public float price;
	public int storage;

	public int getPackageid() {
		return packageid;
	}

	public void setPackageid(int packageid) {
		this.packageid = packageid;
	}

	public static final Parcelable.Creator<BuypackageItemModel> CREATOR = new Creator<BuypackageItemModel>() {
		@Override
		public BuypackageItemModel[] newArray(int size) {
			return new BuypackageItemModel[size];
		}

		@Override
		public BuypackageItemModel createFromParcel(Parcel source) {
			return new BuypackageItemModel(source);
		}
	};

	public BuypackageItemModel() {
		super();
	}

	/**
	 * Each read must match the write at the same position in writeToParcel; swapping two int
	 * reads, such as fee_usd and fee_cny, would silently exchange their values.
	 */
	public BuypackageItemModel(Parcel in) {
		packageid = in.readInt();
		name = in.readString();
		packageinfo = in.readString();
		packagesign = in.readString();
		fee_md = in.readInt();
		fee_usd = in.readInt();
		fee_cny = in.readInt();
		ordertype = in.readInt();
		duration = in.readInt();
		quantity = in.readInt();
		paperprice = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(packageid);
		dest.writeString(name);
		dest.writeString(packageinfo);
		dest.writeString(packagesign);
		dest.writeInt(fee_md);
		dest.writeInt(fee_usd);
		dest.writeInt(fee_cny);
		dest.writeInt(ordertype);
		dest.writeInt(duration);
		dest.writeInt(quantity);
		dest.writeInt(paperprice);
	}

	@Override
	public String toString() {
		return BuypackageItemModel.class.getName() + ",packageid=" + packageid
				+ ",name=" + name;
	}

	// Compares the package ids as strings
	@Override
	public int compareTo(Object arg0) {
		// Because ids are compared as digit strings, 10 sorts before 9, since "9".compareTo("10")
		// is positive; a null argument throws on the getPackageid call, and a non-package argument
		// throws on the cast.
		String str1 = String.valueOf(((BuypackageItemModel) arg0)
				.getPackageid());
		String str2 = String.valueOf(this.packageid);
		return str2.compareTo(str1);
	}
}
