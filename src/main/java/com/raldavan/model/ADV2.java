/*
 * A Parcelable ad entry with a type name and a list of page image URLs, so it can be passed in an
 * Intent or Bundle. The parcel constructor and writeToParcel handle the same two fields in the
 * same order.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ADV2 implements Parcelable {

    // "startup" for the start-up ad
    private String typeName;
    // image URLs of the ad pages
    private List<String> pages;

    public ADV2() {
    }

    /**
     * The read order must match writeToParcel (typeName, then pages), or the fields would be read
     * from the wrong place in the parcel.
     */
    protected ADV2(Parcel in) {
        typeName = in.readString();
        pages = in.createStringArrayList();
    }

    public String getTypeName() {
        return typeName;
    }

    public List<String> getPages() {
        return pages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeName);
        dest.writeStringList(pages);
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<ADV2> CREATOR = new Creator<ADV2>() {
        @Override
        public ADV2 createFromParcel(Parcel in) {
            return new ADV2(in);
        }

        @Override
        public ADV2[] newArray(int size) {
            return new ADV2[size];
        }
    };
}
