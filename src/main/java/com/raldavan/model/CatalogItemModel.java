/*
 * Holds one catalog entry (start page, title and nesting level) and passes it through an Android
 * Parcel, with CREATOR rebuilding it through the Parcel constructor.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CatalogItemModel implements Parcelable {

    public int page;
    public String title;
    // 1 = top level
    public int level;

    public static final Parcelable.Creator<CatalogItemModel> CREATOR = new Creator<CatalogItemModel>() {
        @Override
        public CatalogItemModel[] newArray(int size) {
            return new CatalogItemModel[size];
        }

        @Override
        public CatalogItemModel createFromParcel(Parcel source) {
            return new CatalogItemModel(source);
        }
    };

    public CatalogItemModel(Parcel in) {
        // Reads page, title and level in the order writeToParcel writes them; changing one side
        // alone misreads every later field.
        page = in.readInt();
        title = in.readString();
        level = in.readInt();
    }

    public CatalogItemModel() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeString(title);
        dest.writeInt(level);
    }
}
