/*
 * Holds the amount and order number returned for one submitted order and parcels both, the int
 * before the string.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单提交后返回解析子项数据模型
 * 
 * @ClassName: OrderItemModel
 * @Description: 订单提交后返回解析子项数据模型
 * 
 */
public class OrderItemModel implements Parcelable {
	public int money;
	public String orderno;

	public static final Parcelable.Creator<OrderItemModel> CREATOR = new Creator<OrderItemModel>() {
		@Override
		public OrderItemModel[] newArray(int size) {
			return new OrderItemModel[size];
		}

		@Override
		public OrderItemModel createFromParcel(Parcel source) {
			return new OrderItemModel(source);
		}
	};

	public OrderItemModel() {
		super();
	}

	/**
	 * Reads money and then orderno, the same order in which writeToParcel writes them.
	 */
	public OrderItemModel(Parcel in) {
		money = in.readInt();
		orderno = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(money);
		dest.writeString(orderno);
	}

	@Override
	public String toString() {
		// The order number is printed under the label orderid, so log lines show that key rather
		// than orderno.
		return OrderItemModel.class.getName() + ",money=" + money + ",orderid="
				+ orderno;
	}
}
