/*
 * Represents a catalog node that can hold child nodes, forming a tree through sublevels. Parceling
 * writes the four strings and then the child list; the Parcel constructor reads them back in the
 * same order and rebuilds the children with this class's own CREATOR, so a whole subtree is copied
 * recursively.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class Category implements Parcelable {

    private String id;
    // may hold HTML
    private String name;
    // start page; for epub the paragraph index
    private String page;
    // article id (paper catalogs)
    private String category;
    private List<Category> sublevels;

    public Category() {
    }

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        page = in.readString();
        category = in.readString();
        // Each child is rebuilt through CREATOR and so reads its own sublevels in turn; a null
        // list written by writeTypedList comes back as null, not as an empty list.
        sublevels = in.createTypedArrayList(CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getCategory() {
        return category;
    }

    public List<Category> getSublevels() {
        return sublevels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(page);
        dest.writeString(category);
        dest.writeTypedList(sublevels);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
