/*
 * Pairs a Category with its display depth so a catalog tree can be shown as a flat list, and
 * parcels both: the level first, then the Category with its subtree.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of a catalog flattened for a list: the entry and its depth (0 top level, 1 below). */
public class FlatCategory implements Parcelable {
    public int level;
    public Category category;

    public FlatCategory(int level, Category category) {
        this.level = level;
        this.category = category;
    }

    protected FlatCategory(Parcel in) {
        level = in.readInt();
        // Category's class loader lets readParcelable find Category.CREATOR; the read order
        // matches writeToParcel.
        category = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeParcelable(category, flags);
    }

    public static final Creator<FlatCategory> CREATOR = new Creator<FlatCategory>() {
        @Override
        public FlatCategory createFromParcel(Parcel in) {
            return new FlatCategory(in);
        }

        @Override
        public FlatCategory[] newArray(int size) {
            return new FlatCategory[size];
        }
    };
}
