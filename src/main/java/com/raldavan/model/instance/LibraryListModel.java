/*
 * Describes one library tab by id, name, type and sort order, and parcels those four values in a
 * fixed order so it can pass between screens. Name and type can be changed after creation through
 * their setters; id and sort cannot.
 */
package com.raldavan.model.instance;

import android.os.Parcel;
import android.os.Parcelable;

/** One library (store tab) of an organisation instance. */
public class LibraryListModel implements Parcelable {
    private int id;
    private String name;
    private int type;
    private int sort;

    public LibraryListModel() {
    }

    /**
     * Reads int, string, int, int in the exact order writeToParcel writes them; changing one side
     * without the other shifts every following value.
     */
    protected LibraryListModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        sort = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LibraryListModel> CREATOR = new Creator<LibraryListModel>() {
        @Override
        public LibraryListModel createFromParcel(Parcel in) {
            return new LibraryListModel(in);
        }

        @Override
        public LibraryListModel[] newArray(int size) {
            return new LibraryListModel[size];
        }
    };
}
