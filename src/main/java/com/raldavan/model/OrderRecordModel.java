/*
 * Holds one past order (number, package name, type, submit date, status, three fees, quantity,
 * package id, money, pay channel and an array of magazine ids) and parcels it as one record. The
 * reader and the writer follow one shared order that differs from the field declaration order.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderRecordModel implements Parcelable {
	public String orderno;
	public String packagename;
	public int ordertype;
	public String submitdate;
	public int orderstatus; // 订单状态
	public int fee_usd;
	public int fee_cny;
	public int fee_md;
	public int quantity;
	public int buypackageid;
	public int money;
	public int[] magazineid;// 资源ID
	public int paychannel;// 支付渠道

	public static final Parcelable.Creator<OrderRecordModel> CREATOR = new Creator<OrderRecordModel>() {
		@Override
		public OrderRecordModel[] newArray(int size) {
			return new OrderRecordModel[size];
		}

		@Override
		public OrderRecordModel createFromParcel(Parcel source) {
			return new OrderRecordModel(source);
		}
	};

	public OrderRecordModel() {
		super();
	}

	public OrderRecordModel(Parcel in) {
		orderno = in.readString();
		packagename = in.readString();
		ordertype = in.readInt();
		submitdate = in.readString();
		orderstatus = in.readInt();
		fee_usd = in.readInt();
		fee_cny = in.readInt();
		fee_md = in.readInt();
		quantity = in.readInt();
		buypackageid = in.readInt();
		money = in.readInt();
		// paychannel is read before magazineid, unlike their declaration order, because
		// writeToParcel writes the int first and the array last.
		paychannel = in.readInt();
		// The result is a new array sized by the length that writeIntArray stored ahead of the
		// elements.
		magazineid = in.createIntArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderno);
		dest.writeString(packagename);
		dest.writeInt(ordertype);
		dest.writeString(submitdate);
		dest.writeInt(orderstatus);
		dest.writeInt(fee_usd);
		dest.writeInt(fee_cny);
		dest.writeInt(fee_md);
		dest.writeInt(quantity);
		dest.writeInt(buypackageid);
		dest.writeInt(money);
		dest.writeInt(paychannel);
		dest.writeIntArray(magazineid);
	}
}
