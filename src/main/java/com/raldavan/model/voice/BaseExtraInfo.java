/*
 * Carries extra display data for an audio item or a collection: album id, cover, resource name and
 * issue name. All four fields are writable through setters and are parcelled in a fixed order, so
 * the object can be nested inside AudioInfo and CollectionInfo.
 */
package com.raldavan.model.voice;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseExtraInfo implements Parcelable {

    private int album_id;
    private String cover;
    private String resource_name;
    private String issue_name;

    public BaseExtraInfo() {
    }

    /**
     * Reads an int, then three strings, matching writeToParcel. A field added to one side must be
     * added at the same position in the other, or every later field is read wrongly.
     */
    protected BaseExtraInfo(Parcel in) {
        album_id = in.readInt();
        cover = in.readString();
        resource_name = in.readString();
        issue_name = in.readString();
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public void setIssue_name(String issue_name) {
        this.issue_name = issue_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(album_id);
        dest.writeString(cover);
        dest.writeString(resource_name);
        dest.writeString(issue_name);
    }

    public static final Creator<BaseExtraInfo> CREATOR = new Creator<BaseExtraInfo>() {
        @Override
        public BaseExtraInfo createFromParcel(Parcel in) {
            return new BaseExtraInfo(in);
        }

        @Override
        public BaseExtraInfo[] newArray(int size) {
            return new BaseExtraInfo[size];
        }
    };
}
